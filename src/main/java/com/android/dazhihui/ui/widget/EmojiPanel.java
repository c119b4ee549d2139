/*
 * Builds one GridView of face keys plus a trailing delete key, replacing whatever the container
 * held. FACE_IMAGES and FACE_NAMES are read by the same index, and the tapped grid position
 * indexes straight into faces, the list the adapter was given.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji keyboard: a grid of faces put into the given container; the last key deletes. A tapped
 * face reaches the listener as a span showing its picture over its text code.
 */
public class EmojiPanel implements AdapterView.OnItemClickListener {
	/**
	 * Read in step with FACE_NAMES by index in the constructor, so the two arrays must keep the
	 * same length and order.
	 */
	private static final int[] FACE_IMAGES = { R.drawable.face_smile, R.drawable.face_laugh, R.drawable.face_good,
			R.drawable.face_cheer, R.drawable.face_cry, R.drawable.face_angry, R.drawable.face_rise, R.drawable.face_fall };
	private static final String[] FACE_NAMES = { "[微笑]", "[大笑]", "[赞]", "[加油]", "[哭]", "[怒]", "[涨]", "[跌]" };

	private final Context context;
	private final List<FaceItem> faces = new ArrayList<FaceItem>();
	private Listener listener;

	public EmojiPanel(Context context, LinearLayout container) {
		this.context = context;
		for (int i = 0; i < FACE_IMAGES.length; i++) {
			faces.add(new FaceItem(FACE_IMAGES[i], FACE_NAMES[i]));
		}
		// Added last, so it is the final key; onItemClick recognises it by its picture id, not its
		// position, and never reads its null name.
		faces.add(new FaceItem(R.drawable.face_delete_select, null));
		GridView grid = new GridView(context);
		// Seven columns, so the eight faces plus delete take one full row of seven and a second
		// row of two.
		grid.setNumColumns(7);
		grid.setAdapter(new FaceAdapter(context, faces));
		grid.setOnItemClickListener(this);
		container.removeAllViews();
		container.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener set, taps are ignored, including the delete key.
		if (listener == null) {
			return;
		}
		FaceItem face = faces.get(position);
		if (face.getResId() == R.drawable.face_delete_select) {
			listener.onEmojiDelete();
			return;
		}
		Drawable picture = context.getResources().getDrawable(face.getResId());
		// Bounds are set to the picture's own size, since an ImageSpan draws nothing sensible
		// without them.
		picture.setBounds(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
		SpannableString span = new SpannableString(face.getName());
		// The span covers the whole name and carries it as its source, which
		// EmojiUtils.toMessageString turns back into text.
		span.setSpan(new ImageSpan(picture, face.getName()), 0, face.getName().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		listener.onEmojiSelected(span);
	}

	public interface Listener {
		void onEmojiSelected(SpannableString spanEmojiStr);

		void onEmojiDelete();
	}
}
