package com.dv.pv.ui;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dv.database.IconEntry;

//	Runs on the UI thread;
class RecordEditorHandler extends Handler {

	final RecordEditorFragment owner;
	
	RecordEditorHandler(RecordEditorFragment owner) {
		
		super();
		this.owner = owner;
	}	//	RecordEditorHandler();

	@Override
	public void handleMessage(Message message) {

        // Message 1 removes a faded field row. Message 2 refreshes the icon from
        // owner.iconPosition.
        switch (message.what) {
        
            case 1 : 
            	
            	//	Remove a field view. What we get in the Message is the view object
            	//	to be removed from its parent.
            	//	The deletion animation has just ended;
            	View deleted = (View) message.obj;
            	// A message without a view is ignored.
            	if (deleted != null)
            		owner.fieldContainer.removeView(deleted);
            	break;	//	Field removed from parent view;
            
            case 2 : //	Set the thumbnail for the record;
            	
            	IconEntry entry = owner.recordStore.icons.get(owner.iconPosition);
            	// customIndex -1 means a built-in icon shown by resource ID. Otherwise the image
            	// is decoded from filePath.
            	if (entry.customIndex == -1)
            		//	Standard icon; set its resource ID;
            		owner.iconView.setImageResource(entry.iconResource);
            	else	//	Custom icon set its file as source;
            		owner.iconView.setImageBitmap(BitmapFactory.decodeFile(entry.filePath));
            	break;
        }	//	message.what;
    }	//	handleMessage();
}	//	class RecordEditorHandler;
