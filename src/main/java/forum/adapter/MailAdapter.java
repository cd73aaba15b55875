/*
 * Shows a private conversation as a list of mail bubbles, followed by one footer row with a status
 * text. A mail uses the "me" layout when its sender's uid equals that of the user loaded in
 * setData, and the other layout otherwise. A long press on a bubble offers to copy its text, and a
 * tap on another user's avatar opens that user's details. setData also decides which mails show
 * their time, working outward from the current mail, so setCurrentMail has to be called before
 * setData.
 */
package forum.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.UiUtils;
import app.util.UserPrefs;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Mail;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.TaDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class MailAdapter extends BaseAdapter{

	private Context context;
	private List<Mail> mails = new ArrayList<Mail>();
	private User currentUser;
	private Mail currentMail;
	private String footerText = "";
	
	/**
	 * The ListView argument is not kept.
	 */
	public MailAdapter(Context context,ListView listView) {
		this.context = context;
	}
	
	private View createFooterView(){
		View view =  View.inflate(context, R.layout.item_lastview_loading, null);
		view.setTag("LastItemView");
		TextView tv_str = (TextView) view.findViewById(R.id.tv_lastview);
		tv_str.setText(footerText);
		return view;
	}

	@Override
	public int getCount() {
		// One extra row for the footer, so an empty list still shows it.
		return mails.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position equal to the mail count is the footer. Every view here is inflated fresh,
		// and convertView is ignored.
		if(position == mails.size()){
			return createFooterView();
		}
		return createMailView(position);
	}
	
	private View createMailView(int position){
		final Mail mail = mails.get(position);
		View mailView ;
		if(mail.getFromUser().getUid() == currentUser.getUid()){
			mailView = View.inflate(context, R.layout.item_private_msg_me, null);
		}else{
			mailView = View.inflate(context, R.layout.item_private_msg_someone, null);
		}
		TextView  tv_time = (TextView) mailView.findViewById(R.id.tv_time);
		RelativeLayout rl_container = (RelativeLayout) mailView.findViewById(R.id.rl_msg_container);
		
		SimpleDraweeView avatar = (SimpleDraweeView) mailView.findViewById(R.id.sdv_user_avatar);
		TextView content = (TextView) mailView.findViewById(R.id.tv_mail_content);
		// The time is filled in and shown only for mails that updateTimeVisibility flagged.
		if(mail.isShouldShowTime()){
			tv_time.setText(mail.getTime());
			tv_time.setVisibility(View.VISIBLE);
		}
		avatar.setImageURI(mail.getFromUser().getUserImg());
		content.setText(mail.getContent());
		rl_container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				UiUtils.createListDialog(context, null, new String[]{"复制"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setPrimaryClip(ClipData.newPlainText(null, mail.getContent()));
						Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
					}
				});
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping your own avatar does nothing.
				if(mail.getFromUser().getUid() != currentUser.getUid()){
					Intent intent = new Intent(context, TaDetailsActivity.class);
					intent.putExtra("uid", mail.getFromUser().getUid());
					intent.putExtra("is_from_mail_activity", true);
					context.startActivity(intent);
				}
			}
		});
		return mailView;
	}
	
	public Mail getCurrentMail(){
		return currentMail;
	}

	public void setData(ObjectList<Mail> mails){
		this.mails = mails.getList();
		// The current user is reloaded on every setData call and decides both the layout choice
		// and whether an avatar tap does anything.
		currentUser = UserPrefs.loadUser(context);
		updateTimeVisibility();
	}
	
	public void setFooterText(String text){
		this.footerText = text;
	}
	
	public void setCurrentMail(Mail currentMail){
		this.currentMail = currentMail;
	}
	
	/**
	 * Flags the current mail to show its time, then walks away from it in both directions. A mail
	 * shows its time when it is at least 120 away from the last mail that showed one. Example: the
	 * current mail is at index 2 with timestamp 1000, index 3 has 1050 and index 4 has 1130. Index
	 * 3 is 50 away and stays hidden, while index 4 is 130 away from 1000 and shows. If the current
	 * mail is not in the list, the index stays 0 and the backward walk does nothing. Flags are
	 * only ever set to true.
	 */
	private void updateTimeVisibility(){
		int currentMailIndex = 0;
		for(int i=0;i<mails.size();i++){
			Mail mail = mails.get(i);
			if(mail.getMailId()==currentMail.getMailId()){
				mail.setShouldShowTime(true);
				currentMailIndex = i;
				break;
			}
		}
		Mail lastMail = currentMail;
		for(int i=currentMailIndex-1;i>=0;i--){
			Mail mail = mails.get(i);
			if(Math.abs(mail.getTimestamp()-lastMail.getTimestamp())>=120){
				mail.setShouldShowTime(true);
				lastMail = mail;
			}
		}
		lastMail = currentMail;
		// Starts at the current index itself, whose gap to the current mail is 0 when it was
		// found, so that entry is not flagged again.
		for(int i=currentMailIndex;i<mails.size();i++){
			Mail mail = mails.get(i);
			if(Math.abs(mail.getTimestamp()-lastMail.getTimestamp())>=120){
				mail.setShouldShowTime(true);
				lastMail = mail;
			}
		}
		
	}
}
