/*
 * Supplies a ListView with the entries of one message thread, one MessageDetailModel per row,
 * reusing views through a ViewHolder kept in each view's tag. A row is drawn red with a fixed self
 * label when its phoneNum equals the phone number saved through SPUtil. Otherwise it is drawn gray
 * and shows the phone number and role id. The content text is shown either way.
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
import com.zalrinex.firstart.model.MessageDetailModel;
import com.zalrinex.firstart.util.SPUtil;

import java.util.List;

public class MsgDetailAdapter extends BaseAdapter {
	private List<MessageDetailModel> msgList;
	private Context context;

	public MsgDetailAdapter(Context context, List<MessageDetailModel> msgList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.lv_item_msg_detail, null);
			holder = new ViewHolder();
			holder.tvUsername = (TextView) view
					.findViewById(R.id.tv_msgdetail_username);
			holder.tvContent = (TextView) view
					.findViewById(R.id.tv_msgdetail_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MessageDetailModel msgModel = (MessageDetailModel) getItem(position);
		// The saved phone number defaults to an empty string, so with none stored every row takes
		// the gray branch unless its own phoneNum is empty. Both branches set both colours and the
		// name text, so a recycled view keeps nothing from its previous row.
		if (!msgModel.phoneNum.equals(SPUtil.get(context, Constant.SP_PHONE_NUMBER, "")
				.toString())) {
			holder.tvUsername.setTextColor(context.getResources().getColor(R.color.txt_gray));
			holder.tvContent.setTextColor(context.getResources().getColor(R.color.txt_gray));
			holder.tvUsername.setText(msgModel.phoneNum + msgModel.roleId);
		} else {
			holder.tvUsername.setTextColor(context.getResources().getColor(R.color.txt_red));
			holder.tvContent.setTextColor(context.getResources().getColor(R.color.txt_red));
			holder.tvUsername.setText("我");
		}
		// Content is set outside the branch because it is shown the same way for one's own entries
		// and for others'.
		holder.tvContent.setText(msgModel.content);

		return view;
	}

	static class ViewHolder {
		TextView tvUsername;
		TextView tvContent;
	}
}
