package com.galvelio.diniya16;

import android.content.Context;

/**
 * The share action of the options menu (android:actionProviderClass in
 * R.menu.audio_list_options_menu): ActionBarSherlock's ShareActionProvider.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

}
