package unnamed;

import eir.dialer.FastDialer;

/**
 * Keeps track of the keys typed for the search query.
 */
public final class SearchQuery {

  /** buffer to keep track of what the user pressed */
  public char[] chars;

  /** number of used positions on the buffers */
  public int wordCount;

  /** pattern fragment for each buffered key */
  public CharSequence[] words;
	
  /* indicates if the query is currently active or not */
  public boolean enabled;
  
  public final FastDialer dialer;
  
  public SearchQuery( final FastDialer dialer ) {
  	this.dialer = dialer;
    // Both buffers hold 30 keys; wordCount is the number of slots in use.
    chars = new char[30];
    words = new CharSequence[30];
    wordCount = 0;
    enabled = false;
  }

  /**
   * Builds the regular expression made of the buffered fragments, allowing
   * them to start after a separator unless the query begins with ".*".
   */
  static String buildPattern( final SearchQuery query ) {
    final StringBuilder builder;
    // In search mode 1 a leading ".*" fragment lets a match start anywhere; otherwise it must
    // start the text or follow a separator character.
    if( query.dialer.getDigitMode() == 1 && query.words.length > 0 && ".*".equals( query.words[0] ) )
      builder = new StringBuilder( "(" );
    else
      builder = new StringBuilder( "(.*[ (*#+.,%$@\";:~'\\-_!?=\u201e\u201c`\u00ab\u00bb])?(" );
    
    // Only the first wordCount fragments count: "[abc]" then "[def]" yields the separator group
    // followed by "([abc][def]).*".
    for( int ii = 0; ii < query.wordCount; ii++ ) {
      builder.append( query.words[ii] );
    }
    
    return builder.append( ").*" ).toString();
  }

  public final String buildText() {
    final StringBuilder builder = new StringBuilder();
    
    for( int ii = 0; ii < wordCount; ii++ ) {
      builder.append( chars[ii] );
    }
    
    return builder.toString();
  }
}
