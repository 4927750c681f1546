/*
 * Makes click listeners for a share button. A click first checks Utils.isNetWrokAvaible; without a
 * network it only shows a toast. With a network it opens DialogTools.showDialog. The chosen
 * position is sent to the given Handler as message 11118 with the position in obj, and the dialog
 * is then cancelled.
 */
package com.android.yi.snys.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.yi.snys.R;

public class ListenerEx {

    Activity mContext;
    
    public ListenerEx(Activity ctx)
    {
        mContext= ctx;
    }
    public View.OnClickListener createListener(Handler handler)
    {
        return new ShareButtonListener(handler);
    }
    
    public class  ShareButtonListener implements View.OnClickListener{

        Handler mHandler;
        
        public ShareButtonListener(Handler handler)
        {
            mHandler = handler;
        }
        
        @Override
        public void onClick(View v) { 
            boolean isValide =Utils.isNetWrokAvaible(mContext);
            if(isValide)
            {
                DialogTools.showDialog(mContext, new DialogTools.AlertViewClick() {
                    @Override
                    public void onClick(int position, Dialog dialog) {
                        // 通知分享平台的选择结果
                        Message msg = mHandler.obtainMessage(11118,position);
                        mHandler.sendMessage(msg);
                        // The dialog is cancelled after every choice, including cancel (position
                        // 5), and only after the message has been queued.
                        dialog.cancel();
                    }
                });
            }else
            {
                Toast.makeText(mContext, R.string.no_net, Toast.LENGTH_SHORT).show();
            }
        }
        
    }
    
}
