/*
 * Binds log entries, the Contact objects in the inherited items list, into an expandable list
 * where each group is one entry and its children are that entry followed by its duplicates.
 * getView and getGroupView both go through bindView, which reuses rows via an ItemViewHolder tag,
 * sets time, type icon, name, label and call button, and fills the dialer's shared map from number
 * to PhoneNumber, adding unseen numbers and moving the last-call data forward. getChildView draws
 * the child rows from that same map, so their number line depends on it being filled. The fields
 * below are scratch values overwritten on each bind.
 */
package unnamed;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import eir.dialer.FastDialer;
import eir.dialer.R;

/**
 * Adapter that creates the call log rows and their expandable child rows.
 */
public final class CallLogAdapter extends ListBaseAdapter implements ExpandableListAdapter {

  /** entry currently being bound */
  private Contact entry;

  /** default text color */
  private int defaultNameColor = -1;

  /** layout to use for creating the rows */
  private int layoutResource;

  /** used to create the rows */
  private LayoutInflater inflater;
  
  /** inscope while building the label */
  private CharSequence dateText;
  /**
   * Copies of the current entry's phone fields; label and numberType may be replaced by fallbacks
   * during one bind.
   */
  private String number;
  private String name;
  private CharSequence label;
  private int numberType;

  private StringBuilder dataBuilder;
  
  /**
   * Points at the text the data view holds after setText with a SPANNABLE buffer, so the bold span
   * lands on the displayed text.
   */
  private Spannable dataSpan;
  
  /**
   * Source of settings, icons, the database, the photo loader and the shared number map used while
   * binding.
   */
  final FastDialer dialer;

  /**
   * Creates a new adapter
   * 
   * @param context to load the row layouts
   * @param childLayout layout to use to create the rows
   */
  public CallLogAdapter( final FastDialer dialer, final Context context, final int childLayout ){
    super();
    this.dialer = dialer;
    layoutResource = childLayout;
    inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
  }

  /**
   * Creates or reutilize a row view to show the given element row
   * 
   * @see android.widget.Adapter#getView(int, android.view.View,
   *      android.view.ViewGroup)
   */
  private View bindView( final int position, final View oView, final ViewGroup parent, final boolean withData ) {
    final View view;
    final ItemViewHolder holder;

    // A recycled row is reused only if the layout id it was inflated from, stored under the
    // child_list_item tag key, matches the current layoutResource; after setChildLayout changes
    // the layout, older rows are inflated anew.
    if( ( oView == null ) || ( layoutResource != ((Integer)oView.getTag( R.layout.child_list_item )).intValue() ) ) {
      view = inflater.inflate( layoutResource, parent, false );

      holder = new ItemViewHolder(dialer);

      holder.nameView = (TextView) view.findViewById( R.id.name );
      holder.dataView = (TextView) view.findViewById( R.id.data );
      holder.lastCallView = (TextView) view.findViewById( R.id.last_call );
      holder.callButton = (ImageView) ( view.findViewById( R.id.call_button ) );
      holder.photoBadge = (QuickContactBadge)view.findViewById( R.id.profile_pic );

      // set listeners
      holder.callButton.setOnClickListener( holder );
      holder.lastCallView.setOnClickListener( holder );
      holder.dataView.setOnClickListener( holder );

      // -1 means not yet captured; the first inflated row's name color becomes the color restored
      // when a starred highlight is removed.
      if( defaultNameColor == -1 )
        defaultNameColor = holder.nameView.getCurrentTextColor();

      view.setTag( holder );
      view.setTag( R.layout.child_list_item, Integer.valueOf( layoutResource ) );
    } else {
      holder = (ItemViewHolder) oView.getTag();
      view = oView;
    }

    // Position tags are set on every bind, not only on inflate, because a recycled row may now
    // show a different position.
    holder.lastCallView.setTag( Integer.valueOf( position ) );
    holder.dataView.setTag( Integer.valueOf( position ) );

    entry = (Contact)items.get( position );
    // withData is the group's expanded flag, always false from getView: an expanded group blanks
    // its time and icon, since each child row shows its own.
    if( withData ) {
      holder.lastCallView.setText( "" );
      holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
    } else {
      // With absolute log times on, an absolute numeric date and time is shown; otherwise a relative
      // span in minutes.
      if( dialer.isLogTimeAbsolute() ) {
        dateText = DateUtils.formatDateTime(
          dialer,
          entry.date,
          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL
        );
      } else {
        dateText = DateUtils.getRelativeTimeSpanString( entry.date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL );
      }
      holder.lastCallView.setText( dateText );
      // entry.type holds the entry kind: 1 to 3 are call directions, 10 to 16 message boxes.
      switch( entry.type ) {
      case 1:
        holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getIncomingIcon(), null );
        break;
      case 2:
        holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getOutgoingIcon(), null );
        break;
      case 3:
        holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getMissedIcon(), null );
        break;
      case 10:
      case 13:
      case 14:
      case 16:
        holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getDraftsIcon(), null );
        break;
      case 11:
        holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getInboxIcon(), null );
        break;
      case 12:
        holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getSentIcon(), null );
        break;
      case 15:
        holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getFailedIcon(), null );
        break;
      }
    }

    // The scratch copies are refreshed from the entry on each bind before any fallback changes
    // them.
    number = entry.phone.number;
    name = entry.cachedName;
    label = entry.phone.label;
    numberType = entry.phone.type;

    // fetch or create the phone item
    PhoneNumber phone = (PhoneNumber) dialer.getContactMap().get( entry.phone.number );
    // First sighting of a number: a PhoneNumber is built from this entry and stored in the map, so
    // later rows with the same number take the else branch; the badge is cleared and the photo
    // loaded with id 0L.
    if( phone == null ) {
      phone = new PhoneNumber();
      phone.displayName = name;
      phone.type = entry.type;
      phone.date = entry.date;
      phone.lastLogId = entry.id;

      // Only calls (type below 10) without a stored label fall back to the type's display label.
      if( entry.type < 10 && TextUtils.isEmpty( label ) )
        label = dialer.getDatabase().getDisplayLabel( numberType );

      phone.setEntry( entry.phone.number, numberType, label );

      dialer.getContactMap().put( entry.phone.number, phone );
      // Clearing the badge drops any contact a recycled row was linked to; it is relinked further
      // down only when photos are shown.
      holder.photoBadge.assignContactUri( null );
      if( dialer.isShowPhotos() )
        dialer.getPhotoLoader().loadPhoto( holder.photoBadge, 0L );
    } else {
      // if no data was retreived and the phone has a more recent date, dont
      // change the last call date
      name = phone.displayName;
      // Only a newer entry moves the cached last call: with cached date 2000, entry date 3000
      // replaces type, date and lastLogId, while entry date 1000 leaves them.
      if( phone.date < entry.date ) {
        phone.type = entry.type;
        phone.date = entry.date;
        phone.lastLogId = entry.id;
      }
      // Messages (type 10 or more) take type and label from the cached item's primary number and
      // write them back into the entry.
      if( entry.type >= 10 ) {
        entry.phone.type = phone.getPrimary().type;
        entry.phone.label = phone.getPrimary().label;

        label = entry.phone.label;
        numberType = entry.phone.type;
      }
      if( dialer.isShowPhotos() )
        dialer.getPhotoLoader().loadPhoto( holder.photoBadge, phone.photoId );
    }

    // bind the phone to the holder
    holder.item = phone;
    holder.number = entry.phone.number;

    // link the badge to the contact
    if( dialer.isShowPhotos() )
      holder.photoBadge.assignContactFromPhone( entry.phone.number, true );

    // Nameless rows: numbers longer than two characters show the voicemail label or the formatted
    // number; "-1", "-2" and "-3" show unknown, private and payphone and clear dialable.
    if( TextUtils.isEmpty( name ) ) {
      if( number.length() > 2 )
        if( TextUtils.equals( dialer.getVoiceMailNumber(), number ) )
          name = dialer.getString( R.string.voicemail );
        else
          name = FastDialer.formatNumber( number );
      else if( "-1".equals( number ) ) {
        name = dialer.getString( R.string.unknown );
        entry.dialable = false;
      } else if( "-2".equals( number ) ) {
        name = dialer.getString( R.string.private_num );
        entry.dialable = false;
      } else if( "-3".equals( number ) ) {
        name = dialer.getString( R.string.payphone );
        entry.dialable = false;
      }
      // set the name
      holder.nameView.setText( name + entry.getCountLabel() );
      holder.dataView.setText( "" );
      holder.dataView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
    } else {
      // set the name
      holder.nameView.setText( phone.getDisplayName() + entry.getCountLabel() );
      if( withData ) {
        holder.dataView.setText( "" );
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
      } else {
        // A null or empty label falls back to the type's display label.
        if( TextUtils.isEmpty( label ) )
          label = dialer.getDatabase().getDisplayLabel(numberType);

        // With abbreviated labels on, anything longer than three characters is cut, e.g. "Mobile"
        // becomes "Mob"; three or fewer characters are kept.
        if( dialer.isAbbrLabel() && label.length() > 3 )
          label = label.subSequence( 0, 3 );

        // prepare the spannable with the correct data
        dataBuilder = new StringBuilder( label );
        dataBuilder.append( ": " ).append( entry.phone.number );

        holder.dataView.setText( dataBuilder.toString(), TextView.BufferType.SPANNABLE );
        dataSpan = (Spannable) holder.dataView.getText();
        // The bold span covers the label plus ": ": for label "Mob" and number 555 the text is
        // "Mob: 555" and the span runs from 0 to 5.
        dataSpan.setSpan( FastDialer.getBoldSpan(), 0, label.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        // The number type picks the left icon; types without a case get none, which also clears an
        // icon left on a recycled row.
        switch( numberType ) {
        case Phone.TYPE_CUSTOM:
        case Phone.TYPE_OTHER:
          holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getCustomIcon(), null, null, null );
          break;
        case Phone.TYPE_HOME:
          holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getHomeIcon(), null, null, null );
          break;
        case Phone.TYPE_MOBILE:
          holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getMobileIcon(), null, null, null );
          break;
        case Phone.TYPE_WORK:
        case Phone.TYPE_COMPANY_MAIN:
        case Phone.TYPE_WORK_MOBILE:
          holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getCompanyIcon(), null, null, null );
          break;
        case Phone.TYPE_FAX_WORK:
        case Phone.TYPE_FAX_HOME:
        case Phone.TYPE_OTHER_FAX:
          holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getFaxIcon(), null, null, null );
          break;
        case Phone.TYPE_CAR:
          holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getCarIcon(), null, null, null );
          break;
        case Phone.TYPE_MAIN:
          holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getMainIcon(), null, null, null );
          break;
        default:
          holder.dataView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
          break;
        }
      }
    }

    // With dialable false the call button is hidden, unless call-on-tap is on, where the button
    // shows the info icon instead.
    if( !entry.dialable && !dialer.isCallOnTap() )
      holder.callButton.setVisibility( View.INVISIBLE );
    else
      holder.callButton.setVisibility( View.VISIBLE );

    // Call-on-tap turns the button into an info button whatever the entry's dialable state.
    if( dialer.isCallOnTap() )
      holder.callButton.setImageResource( R.drawable.info );
    else
      holder.callButton.setImageResource( R.drawable.sym_action_call );

    // holder.highlighted records that this row's name was recolored, so a recycled row is reset to
    // defaultNameColor only when it was highlighted; the starred color needs coloring enabled and
    // starred above 0.
    if( dialer.isColorStarred() && phone.starred > 0 ) {
      holder.nameView.setTextColor( dialer.getStarredColor() );
      holder.highlighted = true;
    } else if( holder.highlighted ) {
      holder.nameView.setTextColor( defaultNameColor );
      holder.highlighted = false;
    }

    return view;
  }

  /**
   * Define the layout to use for the group rows
   * 
   * @param layout to use to create the rows
   */
  public final void setChildLayout( final int layout ) {
    // The new layout takes effect row by row: each recycled row inflated from the old layout fails
    // the tag check in bindView and is rebuilt.
    layoutResource = layout;
  }

  public final Object getChild( final int groupPosition, final int childPosition ) {
    final Contact contact = (Contact)getItem( groupPosition );
    
    // Child 0 is the group's own contact and child n is duplicates[n - 1], e.g. child 2 gives
    // duplicates[1]; getChildrenCount follows the same layout.
    return childPosition != 0 ? contact.duplicates[childPosition - 1] : contact;
  }

  public final long getChildId( final int groupPosition, final int childPosition ) {
    // Child ids are the contacts' own ids, so the first child shares its id with the group.
    return ((Contact)getChild( groupPosition, childPosition )).id;
  }

  public final View getChildView( final int groupPosition, final int childPosition, final boolean isLastChild, final View oView, final ViewGroup parent ) {
    final View view;
    final ItemViewHolder holder;

    // Child rows always use child_list_item, so only a null view forces inflation.
    if( oView == null ) {
      view = inflater.inflate( R.layout.child_list_item, parent, false );

      holder = new ItemViewHolder(dialer);

      holder.dataView = (TextView) view.findViewById( R.id.data );
      holder.lastCallView = (TextView) view.findViewById( R.id.last_call );
      holder.callButton = (ImageView) ( view.findViewById( R.id.call_button ) );
      holder.callButton.setOnClickListener( holder );
      // In child rows the holder's nameView field holds the duration view, which shows the call
      // length or the SMS icon.
      holder.nameView = (TextView) view.findViewById( R.id.duration );

      view.setTag( holder );
    } else {
      holder = (ItemViewHolder) oView.getTag();
      view = oView;
    }

    entry = (Contact)getChild( groupPosition, childPosition );
    // The call button is tagged with this child's own contact, not the group's.
    holder.callButton.setTag( entry );

    // Calls show duration as elapsed time, e.g. 125 gives "02:05"; messages show an SMS icon
    // and make the field clickable.
    if( entry.type < 10 ) {
      holder.nameView.setText( DateUtils.formatElapsedTime( entry.duration ) );
      holder.nameView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
      holder.nameView.setOnClickListener( null );
    } else {
      holder.nameView.setText( "" );
      holder.nameView.setCompoundDrawablesWithIntrinsicBounds( dialer.getSmsIcon(), null, null, null );
      holder.nameView.setOnClickListener( holder );
    }

    // Child rows always show the absolute numeric date and time, whatever isLogTimeAbsolute says.
    dateText = DateUtils.formatDateTime(
      dialer,
      entry.date,
      DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL
    );
    holder.lastCallView.setText( dateText );
    // Same type-to-icon mapping as the collapsed group rows in bindView.
    switch( entry.type ) {
    case 1:
      holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getIncomingIcon(), null );
      break;
    case 2:
      holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getOutgoingIcon(), null );
      break;
    case 3:
      holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getMissedIcon(), null );
      break;
    case 10:
    case 13:
    case 14:
    case 16:
      holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getDraftsIcon(), null );
      break;
    case 11:
      holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getInboxIcon(), null );
      break;
    case 12:
      holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getSentIcon(), null );
      break;
    case 15:
      holder.lastCallView.setCompoundDrawablesWithIntrinsicBounds( null, null, dialer.getFailedIcon(), null );
      break;
    }

    number = entry.phone.number;
    label = entry.phone.label;
    numberType = entry.phone.type;

    number = entry.phone.number;
    name = entry.cachedName;
    label = entry.phone.label;
    numberType = entry.phone.type;

    // fetch the phone item
    final PhoneNumber phone = (PhoneNumber) dialer.getContactMap().get( entry.phone.number );
    holder.number = entry.phone.number;

    // The number and its type icon appear only when the shared map, filled by bindView, holds this
    // number with a non-empty display name; otherwise the data line is blanked.
    if( phone != null && !TextUtils.isEmpty( phone.displayName ) ) {
      holder.dataView.setText( entry.phone.number, TextView.BufferType.SPANNABLE );
      switch( numberType ) {
      case Phone.TYPE_CUSTOM:
      case Phone.TYPE_OTHER:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getCustomIcon(), null, null, null );
        break;
      case Phone.TYPE_HOME:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getHomeIcon(), null, null, null );
        break;
      case Phone.TYPE_MOBILE:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getMobileIcon(), null, null, null );
        break;
      case Phone.TYPE_WORK:
      case Phone.TYPE_COMPANY_MAIN:
      case Phone.TYPE_WORK_MOBILE:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getCompanyIcon(), null, null, null );
        break;
      case Phone.TYPE_FAX_WORK:
      case Phone.TYPE_FAX_HOME:
      case Phone.TYPE_OTHER_FAX:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getFaxIcon(), null, null, null );
        break;
      case Phone.TYPE_CAR:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getCarIcon(), null, null, null );
        break;
      case Phone.TYPE_MAIN:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( dialer.getMainIcon(), null, null, null );
        break;
      default:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
        break;
      }
    } else {
      // Only the special numbers "-1", "-2" and "-3" clear dialable here; other numbers leave it
      // unchanged.
      if( number.length() > 2 ) {
      } else if( "-1".equals( number ) ) {
        entry.dialable = false;
      } else if( "-2".equals( number ) ) {
        entry.dialable = false;
      } else if( "-3".equals( number ) ) {
        entry.dialable = false;
      }
      holder.dataView.setText( "" );
      holder.dataView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
    }

    // Same call-button rules as group rows, using the child's own dialable flag.
    if( !entry.dialable && !dialer.isCallOnTap() )
      holder.callButton.setVisibility( View.INVISIBLE );
    else
      holder.callButton.setVisibility( View.VISIBLE );

    if( dialer.isCallOnTap() )
      holder.callButton.setImageResource( R.drawable.info );
    else
      holder.callButton.setImageResource( R.drawable.sym_action_call );

    return view;
  }

  public final int getChildrenCount( final int groupPosition ) {
    // A null duplicates array gives one child, the entry itself; three duplicates give four.
    return ( (Contact)getItem( groupPosition ) ).duplicates == null ? 1 : ( (Contact)getItem( groupPosition ) ).duplicates.length + 1;
  }

  public final long getCombinedChildId( final long groupId, final long childId ) {
    // Child ids set the top bit, put the group id's low 31 bits in bits 32 to 62 and OR the child
    // id into the rest: group 5, child 7 gives 0x8000000500000007.
    return 0x8000000000000000L | ( ( 0x7FFFFFFFL & groupId ) << 32 ) | ( ~0L & childId );
  }

  public final long getCombinedGroupId( final long groupId ) {
    // Group ids keep the top bit clear, so they never equal a combined child id: group 5 gives
    // 0x0000000500000000.
    return ( 0x7FFFFFFFL & groupId ) << 32;
  }

  /**
   * Groups are the plain list items, so group position, count and id come from the base adapter
   * methods.
   */
  public final Object getGroup( final int groupPosition ) {
    return getItem( groupPosition );
  }

  public final int getGroupCount() {
    return getCount();
  }

  public final long getGroupId( final int groupPosition ) {
    return getItemId( groupPosition );
  }

  public final View getGroupView( final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent ) {
    return bindView( groupPosition, convertView, parent, isExpanded );
  }

  /**
   * Expanding or collapsing needs no bookkeeping here; the expanded flag reaches bindView through
   * getGroupView.
   */
  public final void onGroupCollapsed( final int groupPosition ) {
  }

  public final void onGroupExpanded( final int groupPosition ) {
  }

  public final long getItemId( final int pos ) {
    // With no list set, every id is 0.
    return items == null ? 0 : ( (Contact)items.get( pos ) ).id;
  }

  public final View getView( final int position, final View convertView, final ViewGroup parent ) {
    // Flat-list binding passes withData false, so rows always show their time and type icon.
    return bindView( position, convertView, parent, false );
  }

  public final boolean isChildSelectable( final int groupPosition, final int childPosition ) {
    return true;
  }
}
