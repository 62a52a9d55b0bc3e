/*
 * Shows a list of commodity rows, each with a send count the user can change with the row's own
 * buttons or in a pop-up dialog. An express choice is picked in ItemActivity and comes back
 * through onActivityResult. The list is backed by mCommoditys, which onLoadData fills with five
 * null entries, and convert draws each row with fixed text and a starting count of 10. A dialog
 * opened from a row edits that row's count, keeps it within 1..10 through setSendOutNum, and
 * writes it back to the row's TextView on OK. The confirm button only finishes the activity.
 */
package android.osm.shop.shopboss.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.osm.shop.shopboss.entity.Commodity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class SendOutActivity extends OSMBaseActivity {
	private TextView txtExpress, btnSave;
	private ListView lsvCommoditys;
	private SendOutAdpater mAdapter;
	/**
	 * These are the list's rows; entries may be null, because convert never reads its item.
	 */
	private List<Commodity> mCommoditys;
	/**
	 * edtSendNum, btnReduce and btnAdd belong to whichever count dialog is open; showEditSendNum
	 * reassigns them each time, so they point at the latest dialog's views.
	 */
	private EditText edtSendNum;
	private ImageView btnReduce, btnAdd;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_send_out);
		initActivityHead(R.string.fa_huo);
		lsvCommoditys = (ListView) find(R.id.lsvCommoditys);
		txtExpress = (TextView) find(R.id.txtExpress);
	}

	@Override
	protected void onLoadData() {
		mService = mApp.getService();
		mCommoditys = new ArrayList<Commodity>();
		// Five null entries give five rows, which convert draws the same way without reading the
		// item.
		mCommoditys.add(null);
		mCommoditys.add(null);
		mCommoditys.add(null);
		mCommoditys.add(null);
		mCommoditys.add(null);
		mAdapter = new SendOutAdpater();
		lsvCommoditys.setAdapter(mAdapter);
	}

	@Override
	public void onVClick(View view) {
		super.onVClick(view);
		switch (view.getId()) {
		case R.id.lloExpress:
			// Opens ItemActivity for a result with request code 0; the chosen text comes back in
			// onActivityResult.
			Intent intent = new Intent(ME, ItemActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btnConfirmSendOut:
			finish();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any request that returns RESULT_OK sets the label
		// from its result extra.
		switch (resultCode) {
		case Activity.RESULT_OK:
			txtExpress.setText(data.getStringExtra("result"));
			break;

		default:
			break;
		}
	}

	private void showEditSendNum(final Commodity item, final TextView txtSendNum) {
		// The dialog is stored in mProDialog; its dismiss listener clears that field, and the OK
		// and Cancel handlers check it before dismissing.
		mProDialog = new Dialog(ME, R.style.DialogTheme);
		mProDialog.setContentView(R.layout.d_edit_num);
		mProDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mProDialog = null;
			}
		});

		Button btnOk = (Button) mProDialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProDialog != null) {
					mProDialog.dismiss();
					// The count is kept within 1..10 before it goes into the row.
					setSendOutNum(getEditSendNum(), 10);
					// After clamping, typing 25 shows 10 in the row and an empty field shows 1.
					txtSendNum.setText(edtSendNum.getText());
				}
			}
		});

		Button btnCancel = (Button) mProDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProDialog != null) {
					mProDialog.dismiss();
				}
			}
		});
		edtSendNum = (EditText) mProDialog.findViewById(R.id.edtSendNum);
		btnReduce = (ImageView) mProDialog.findViewById(R.id.btnReduce);
		btnAdd = (ImageView) mProDialog.findViewById(R.id.btnAdd);
		// The dialog starts from the row's current count.
		edtSendNum.setText(txtSendNum.getText());

		btnReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = getEditSendNum();
				int maxNum = 10;
				// The pre-decrement passes the lowered value on, so setSendOutNum clamps it and
				// updates the buttons.
				setSendOutNum(--num, maxNum);
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = getEditSendNum();
				int maxNum = 10;
				setSendOutNum(++num, maxNum);
			}
		});
		mProDialog.show();
	}

	/**
	 * The dialog's count. An empty field counts as 0, which setSendOutNum raises to 1.
	 */
	private int getEditSendNum() {
		String text = edtSendNum.getText().toString();
		return text.length() > 0 && TextUtils.isDigitsOnly(text) ? Integer.parseInt(text) : 0;
	}

	private void setSendOutNum(int num, final int maxNum) {
		// Reaching a bound disables only the button that would cross it and leaves the other as it
		// was; with a max of 10, pressing add at 9 gives 10 and disables add.
		if (num <= 1) {
			btnReduce.setEnabled(false);
			num = 1;
		} else if (num >= maxNum) {
			btnAdd.setEnabled(false);
			num = maxNum;
		} else {
			btnReduce.setEnabled(true);
			btnAdd.setEnabled(true);
		}
		edtSendNum.setText(String.valueOf(num));
		// Moves the cursor to the end of the new text.
		edtSendNum.setSelection(edtSendNum.length());
	}

	private class SendOutAdpater extends EnhancedQuickAdapter<Commodity> {

		public SendOutAdpater() {
			// Uses mCommoditys from the activity, so the adapter's rows are those five entries.
			super(ME, R.layout.item_send_out, mCommoditys);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, final Commodity item, boolean itemChanged) {
			helper.setText(R.id.txtItmContent, "渔线JOJUM迎击 道系 50M-15");

			final TextView txtSendNum = (TextView) helper.getView(R.id.txtSendNum);
			final ImageButton ibtnReduce = (ImageButton) helper.getView(R.id.ibtnReduce);
			final ImageButton ibtnAdd = (ImageButton) helper.getView(R.id.ibtnAdd);

			// Every row shows a count of 10 each time it is bound.
			txtSendNum.setText("10");
			txtSendNum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showEditSendNum(item, txtSendNum);
				}
			});
			ibtnReduce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(txtSendNum.getText().toString());
					int maxNum = 10;
					// Uses the same clamping as setSendOutNum, applied to this row's own buttons;
					// from 2, reduce gives 1 and disables reduce.
					if (--num <= 1) {
						ibtnReduce.setEnabled(false);
						num = 1;
					} else if (num >= maxNum) {
						ibtnAdd.setEnabled(false);
						num = maxNum;
					} else {
						ibtnReduce.setEnabled(true);
						ibtnAdd.setEnabled(true);
					}
					txtSendNum.setText(String.valueOf(num));
				}
			});

			ibtnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(txtSendNum.getText().toString());
					int maxNum = 10;
					// From 9, add gives 10 and disables this row's add button.
					if (++num <= 1) {
						ibtnReduce.setEnabled(false);
						num = 1;
					} else if (num >= maxNum) {
						ibtnAdd.setEnabled(false);
						num = maxNum;
					} else {
						ibtnReduce.setEnabled(true);
						ibtnAdd.setEnabled(true);
					}
					txtSendNum.setText(String.valueOf(num));
				}
			});
		}
	}
}
