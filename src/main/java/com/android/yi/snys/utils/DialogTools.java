/*
 * Builds two kinds of dialog. showUpdateDialog parses an update response with
 * UpdateUtils.parseUpdate and asks the user to confirm. If they confirm and external storage is
 * present, it starts the BuyiDownloadServer service; without storage it signals the caller's
 * Handler instead. showDialog inflates the share sheet, fills its container with three
 * button-and-label columns from initDialogLayout and places the sheet at the bottom of the window.
 * One ButtonListener serves every view in the sheet; it turns the id of the clicked view into a
 * position code and passes that code and the dialog to AlertViewClick. Dismissing the sheet after
 * a choice is left to that callback.
 */
package com.android.yi.snys.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yi.snys.R;
import com.android.yi.snys.act.LayoutEx;
import com.android.yi.snys.update.BuyiDownloadServer;
import com.android.yi.snys.update.UpdateUtils;

import java.util.HashMap;

/**
 * @description: 对话框工具类
 */

public class DialogTools {

    /**
     * These six ids are assigned at runtime to the generated views. As case labels in
     * ButtonListener they must differ from each other and from R.id.newBtnCancel, or the switch
     * will not compile.
     */
    private static final int SINA_BUTTON_ID = 111;
    private static final int TENCT_BUTTON_ID = 112;
    private static final int QZONE_BUTTON_ID = 113;
    private static final int SINA_LAYOUT_ID = 222;
    private static final int TENCT_LAYOUT_ID = 223;
    private static final int QZONE_LAYOUT_ID = 224;

    /**
     * Unlike the other methods this is an instance method. A null or empty result shows nothing.
     */
    public  void showUpdateDialog(final Context context,String result, final Handler handler){
        if(!TextUtils.isEmpty(result)){
            final HashMap<String, String> map = UpdateUtils.parseUpdate(result);
            // The dialog appears only when "result" maps to "1"; any other value ends silently.
            if (map.containsKey("result")
                    && "1".equals(map.get("result"))) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(R.string.system_tip);
                // A response without "tips" leaves the message null.
                String tips = map.get("tips");
                alert.setMessage(tips);
                alert.setPositiveButton(R.string.sure_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // With storage present, the target directory is the external
                                // storage path plus "/industry". That path, the APK URL from "url"
                                // and the app name go to the service as extras.
                                if (UpdateUtils.sdIsExit()) {
                                    String apkUrl = map.get("url");
                                    String apkPath = Environment
                                            .getExternalStorageDirectory()
                                            .getPath() + "/industry";
                                    Intent intent = new Intent(context,
                                            BuyiDownloadServer.class);
                                    intent.putExtra("apkPath", apkPath);
                                    intent.putExtra("url", apkUrl);
                                    intent.putExtra("apkName",
                                            context.getString(R.string.app_name));
                                    context.startService(intent);
                                } else {
                                    // Without storage, only the bare message 11121 is sent, and
                                    // the caller's handler decides what follows.
                                    handler.sendEmptyMessage(11121);
                                }
                            }
                        });
                // The empty listener still closes the dialog, because AlertDialog buttons dismiss
                // it themselves.
                alert.setNegativeButton(R.string.cancel_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });
                alert.show();
            }
        }
    }

    /**
     * @description 线性布局：按钮加居中文字
     * @param context
     * @param btnId
     * @param background
     * @param tvName
     * @param layoutId
     * @param ls
     * @return
     */

    private static LinearLayout initDialogLayout(Context context, int btnId, int background, int tvName,
            int layoutId, View.OnClickListener ls) {
        // 线性布局
        LinearLayout layout = new LinearLayout(context);
        // The column fills its parent and centers horizontally, while its children wrap their
        // content and center inside it.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL;

        // 子控件布局参数
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        Button btn = new Button(context);
        btn.setId(btnId);
        btn.setBackgroundResource(background);

        TextView textView = new TextView(context);
        textView.setText(tvName);
        textView.setTextColor(Color.BLACK);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParam);
        layout.addView(btn, lp);
        layout.addView(textView, lp);

        // The same listener is attached to the button and to the whole column, so a tap on the
        // icon or on the label area reaches it. The two ids differ, and ButtonListener maps both
        // to one position.
        btn.setOnClickListener(ls);
        layout.setOnClickListener(ls);

        layout.setId(layoutId);
        return layout;
    }

    /**
     * @description 显示对话框
     * @param context
     * @param viewClick
     * @return
     */
    public static Dialog showDialog(Context context, final AlertViewClick viewClick) {
        // The layout must hold a LayoutEx with id dialogContainer and a Button with id
        // newBtnCancel; otherwise the casts below throw ClassCastException.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_share, null);
        LayoutEx container = (LayoutEx)view.findViewById(R.id.dialogContainer);

        // 主题
        final Dialog alertDialog = new Dialog(context, R.style.DialogTheme_DataSheet);
        // One listener is built before the columns so that all of them share it and report the
        // same dialog instance.
        final ButtonListener listener = new ButtonListener(viewClick,alertDialog);

        LinearLayout sinaChild = initDialogLayout(context, SINA_BUTTON_ID, R.drawable.share_sina, R.string.sinaweibo, 
                SINA_LAYOUT_ID, listener);
        LinearLayout tenctChild = initDialogLayout(context, TENCT_BUTTON_ID, R.drawable.share_tencent, R.string.tencentweibo,
                TENCT_LAYOUT_ID, listener);
        LinearLayout qzoneChild = initDialogLayout(context, QZONE_BUTTON_ID, R.drawable.share_qzone, R.string.qzone,
                QZONE_LAYOUT_ID, listener);

        // The order of addView sets the on-screen order of the three entries.
        container.addView(sinaChild);
        container.addView(tenctChild);
        container.addView(qzoneChild);

        
        Button cancelBtn = (Button)view.findViewById(R.id.newBtnCancel);
        cancelBtn.setOnClickListener(listener);


        // The window is anchored with BOTTOM gravity, x 0 and y -1000. These attributes are
        // applied before the content is set and the dialog shown.
        Window w = alertDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;

        alertDialog.onWindowAttributesChanged(lp);
        // A touch outside cancels the dialog without any call to AlertViewClick.
        alertDialog.setCanceledOnTouchOutside(true);

         alertDialog.setContentView(view);
         alertDialog.show();
         
         // The dialog is returned so the caller can close it later.
         return alertDialog;
    }    
       

    /**
     * position is 1, 2 or 6 for the three share entries, in the order they are added, and 5 for
     * the cancel button.
     */
    public interface AlertViewClick {
        void onClick(int position, Dialog dialog);
    }

    /**
     * It keeps the callback and the dialog but never dismisses the dialog itself.
     */
    private static class ButtonListener implements View.OnClickListener {
        AlertViewClick viewClick;
        Dialog dialog;

        public ButtonListener(AlertViewClick _click,Dialog _dialog) {
            viewClick = _click;
            dialog = _dialog;
        }

        @Override
        public void onClick(View view) {
            // Views whose ids match no case are ignored.
            int id = view.getId();
            switch (id) {
                case SINA_BUTTON_ID:
                case SINA_LAYOUT_ID:
                    viewClick.onClick(1, dialog);
                    break;
                case TENCT_BUTTON_ID:
                case TENCT_LAYOUT_ID:
                    viewClick.onClick(2, dialog);
                    break;
                case QZONE_BUTTON_ID:
                case QZONE_LAYOUT_ID:
                    viewClick.onClick(6, dialog);
                    break;
                case R.id.newBtnCancel:
                    viewClick.onClick(5, dialog);
                    break;
                default:
                    break;
            }
        }
    }


}
