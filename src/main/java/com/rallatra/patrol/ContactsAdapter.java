/*
 * Lists organisation members in a RecyclerView, one row per member showing name and mobile number.
 * Tapping a row opens a dialog titled with the member's name, whose button dials the number with
 * ACTION_CALL. The call starts only if CALL_PHONE is already granted; otherwise the dialog closes
 * and nothing further happens.
 */
package com.rallatra.patrol;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.lifecycle.PermissionChecker;
import com.apps.lifecycle.StringUtils4;
import com.dranotix.android.patrol.R;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    /**
     * Shown as is; after changing the list the owner must call one of the adapter's notify methods
     * for the rows to update.
     */
    public List<BaseOrgMember> items;
    public Context context;

    /**
     * Looks up the row's three views once per inflated layout, so binding only sets text and a
     * listener.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView foresterView;
        public TextView phoneView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
            foresterView = (TextView) itemView.findViewById(R.id.mycontacts_forester);
            phoneView = (TextView) itemView.findViewById(R.id.mycontacts_phone);
        }

        public static TextView getPhoneView(ContactViewHolder holder) {
            return holder.phoneView;
        }

        public static TextView getForesterView(ContactViewHolder holder) {
            return holder.foresterView;
        }

        public static LinearLayout getItemLayout(ContactViewHolder holder) {
            return holder.itemLayout;
        }
    }

    public ContactsAdapter(List<BaseOrgMember> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.contacts_list_item, parent, false);
        return new ContactViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // A new click listener is set on every bind, so a recycled row always dials the member it
        // now shows.
        final BaseOrgMember member = items.get(position);
        ContactViewHolder.getPhoneView(holder).setText(member.getMobile());
        ContactViewHolder.getForesterView(holder).setText(member.memberName);
        ContactViewHolder.getItemLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog(member.memberName, member.getMobile());
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //处理拨打电话
    private void dialPhone(Intent intent, String phoneUrl, DialogInterface dialog, int which) {
        dialog.dismiss();
        intent.setData(Uri.parse(phoneUrl));
        int checkSelfPermission = PermissionChecker.checkPermission(context, Manifest.permission.CALL_PHONE);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * A null or empty name or phone shows a toast instead of the dialog. Otherwise the title is
     * the ContactCall text plus the name, and the message is the ContactPhone text, the number and
     * a newline.
     */
    private void showCallDialog(String name, String phone) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            Toast.makeText(context, context.getString(R.string.ContactPhoneOrLabelIsNull), Toast.LENGTH_SHORT).show();
            return;
        }
        //1.实例化零件
        final Intent intent = new Intent(Intent.ACTION_CALL);
        final String no = context.getString(R.string.ContactPhone);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(no + " " + phone + "\n");
        String find = context.getString(R.string.ContactCall);
        alertDialogBuilder.setTitle(find + name);
        //2.给零件配置参数
        if (!phone.isEmpty()) {
            // For phone 12345 this gives tel:12345, the URI form that ACTION_CALL dials.
            final String phoneUrl = StringUtils4.concat("tel:", phone);
            // The button is labelled with the ContactPhone text and hands the prepared intent and
            // URI to dialPhone.
            alertDialogBuilder.setNegativeButton(no, (dialog, which) ->
                dialPhone(intent,phoneUrl,dialog,which)
            );
        }
        //3.将零件拼装起来,创建对话框
        alertDialogBuilder.create().show();
    }

}
