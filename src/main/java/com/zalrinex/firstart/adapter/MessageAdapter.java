/*
 * Supplies a ListView with one row per MessageModel, reusing row views through a ViewHolder kept
 * in each view's tag. Each row shows the message's phone number followed by its role id. The row's
 * colour and status label depend on two things: whether the message's comUserId equals the user id
 * saved through SPUtil, and the message's status. getCount, getItem and getView all read the list
 * passed to the constructor, so the adapter shows that list's current contents.
 */
package com.zalrinex.firstart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.model.MessageModel;
import com.zalrinex.firstart.util.SPUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<MessageModel> msgList;
	private Context context;

	public MessageAdapter(Context context, List<MessageModel> msgList) {
		this.context = context;
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id names a place in the list, not a particular message.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// convertView is null only when the list has no recycled row to offer. The holder is then
		// built once and kept as the view's tag, so later reuses skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.lv_item_msg, null);
			holder = new ViewHolder();
			holder.tvUser = (TextView) view.findViewById(R.id.tv_username);
			holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MessageModel msg = msgList.get(position);
		holder.tvUser.setText(msg.phoneNum + msg.roleId);
		// The saved user id defaults to 0 when none is stored, and goes through toString and
		// parseInt so it can be compared as an int. Only rows whose comUserId matches it can turn
		// red: status 1 keeps them gray, and any other status marks them red. Every branch sets
		// both colours and the status text, because a recycled view still carries the previous
		// row's settings.
		if (msg.comUserId == Integer.parseInt(SPUtil.get(context, Constant.SP_USER_ID, 0)
				.toString())) {
			if (msg.status == 1) {
				holder.tvUser.setTextColor(context.getResources().getColor(R.color.txt_gray));
				holder.tvStatus.setTextColor(context.getResources().getColor(R.color.txt_gray));
				holder.tvStatus.setText("查看留言");
			} else {
				holder.tvUser.setTextColor(context.getResources().getColor(R.color.txt_red));
				holder.tvStatus.setTextColor(context.getResources().getColor(R.color.txt_red));
				holder.tvStatus.setText("有新留言");
			}
		}else{
			holder.tvUser.setTextColor(context.getResources().getColor(R.color.txt_gray));
			holder.tvStatus.setTextColor(context.getResources().getColor(R.color.txt_gray));
			holder.tvStatus.setText("查看留言");
		}

		return view;
	}

	static class ViewHolder {
		TextView tvUser;
		TextView tvStatus;
	}
}
