/*
 * Base for dialogs whose content view a subclass supplies through buildView, using the color and
 * title values given to the constructor.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class ContentDialog extends Dialog {
	
	/**
	 * Kept from the constructor, but onCreate passes buildView a ColorDialogListener that wraps
	 * this dialog rather than passing host.
	 */
	ColorChoiceListener host;
	int initialColor;
	int defaultColor;
	String key;
	int titleRes;
	
	public ContentDialog(Context context, ColorChoiceListener host,
			String key, int titleRes, int initialColor, int defaultColor) {
		super(context);
		this.host = host;
		this.initialColor = initialColor;
		this.defaultColor = defaultColor;
		this.key = key;
		this.titleRes = titleRes;
	}
	
	/**
	 * Builds the view.
	 */
	abstract View buildView(Context context,
			ColorChoiceListener host, int initialColor, int defaultColor);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ColorChoiceListener listener
			= new ColorDialogListener(this);
		// The view is built in onCreate, so buildView runs when the dialog is first created, not
		// when it is constructed.
		setContentView(buildView(getContext(), listener, initialColor, defaultColor));
		setTitle(titleRes);
	}

}
