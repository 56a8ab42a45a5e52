-- A small phone: five contacts, a week of calls and two text messages.
-- Times are relative to now (milliseconds), so the log always falls in its period.
INSERT INTO data (contact_id, mimetype, data1, data2, data3, data4, is_primary, display_name, display_name_alt, lookup, times_contacted, starred, account_name, account_type) VALUES
 (1, 'vnd.android.cursor.item/phone_v2', '555-0234', 2, NULL, NULL, 1, 'John Smith', 'Smith, John', 'lk-john', 9, 0, 'john@example.com', 'com.example'),
 (1, 'vnd.android.cursor.item/phone_v2', '555-0987', 1, NULL, NULL, 0, 'John Smith', 'Smith, John', 'lk-john', 9, 0, 'john@example.com', 'com.example'),
 (1, 'vnd.android.cursor.item/organization', 'Acme', NULL, NULL, 'Engineer', 0, 'John Smith', 'Smith, John', 'lk-john', 9, 0, 'john@example.com', 'com.example'),
 (2, 'vnd.android.cursor.item/phone_v2', '+7 (903) 222-4455', 2, NULL, NULL, 1, 'Анна Петрова', 'Петрова, Анна', 'lk-anna', 4, 0, NULL, NULL),
 (3, 'vnd.android.cursor.item/phone_v2', '555-0456', 3, NULL, NULL, 1, 'Mary O''Neil', 'O''Neil, Mary', 'lk-mary', 2, 1, NULL, NULL),
 (4, 'vnd.android.cursor.item/phone_v2', '555-0678', 2, NULL, NULL, 1, 'Peter Brown', 'Brown, Peter', 'lk-peter', 6, 0, NULL, NULL),
 (5, 'vnd.android.cursor.item/phone_v2', '555-0890', 0, 'Cabin', NULL, 1, 'Zoe Adams', 'Adams, Zoe', 'lk-zoe', 0, 0, NULL, NULL);

INSERT INTO calls (number, date, duration, type, new, name, numberlabel, numbertype) VALUES
 ('5550234', strftime('%s','now') * 1000 - 600000, 65, 1, 0, 'John Smith', NULL, 2),
 ('5550234', strftime('%s','now') * 1000 - 1800000, 120, 2, 0, 'John Smith', NULL, 2),
 ('5559999', strftime('%s','now') * 1000 - 7200000, 0, 3, 1, NULL, NULL, 0),
 ('5550678', strftime('%s','now') * 1000 - 86400000, 300, 2, 0, 'Peter Brown', NULL, 2),
 ('-2', strftime('%s','now') * 1000 - 172800000, 40, 1, 0, NULL, NULL, 0),
 ('5550456', strftime('%s','now') * 1000 - 864000000, 30, 1, 0, 'Mary O''Neil', NULL, 3);

INSERT INTO sms (thread_id, address, person, date, type, body) VALUES
 (3, '5550678', NULL, strftime('%s','now') * 1000 - 10800000, 1, 'See you at six'),
 (4, '+79032224455', NULL, strftime('%s','now') * 1000 - 18000000, 2, 'Привет');
