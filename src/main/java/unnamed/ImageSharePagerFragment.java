/*
 * Shows a swipeable pager of images from a list of file paths, with share and delete actions, and
 * keeps a current index and path in step with the visible page. The arguments give the paths, the
 * starting index and whether to show all paths or only the chosen one. Page changes update the
 * index, path and "n/total" title, and post the path as an event. A confirmed delete removes the
 * file and its mapped public copy, drops the entry from the list, rebuilds the pages and closes
 * the fragment once the list is empty.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.common.ui.CommonTitle;
import com.elrevex.security.function.clean.file.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageSharePagerFragment extends BaseFragment {

	public static final String TAG = ImageSharePagerFragment.class.getName();

	private int position;
	private boolean showAll;
	private List images;
	private String currentPath;
	private PagerAdapter pagerAdapter;
	private CommonTitle titleBar;
	private ViewPager pager;
	private View deleteButton;
	private View shareButton;
	private ClickGuard clickGuard = new ClickGuard();

	/**
	 * Uses the same three keys as newInstance, so the bundle can be passed to showIn. Each list
	 * element must be a String, or the cast fails.
	 */
	public static Bundle createArguments(List paths, int position, boolean showAll) {

		Bundle args = new Bundle();
		String[] path = new String[paths.size()];
		for (int i = 0; i < paths.size(); i++) {
			path[i] = (String) paths.get(i);
		}
		args.putStringArray("param1", path);
		args.putInt("param2", position);
		args.putBoolean("param3", showAll);
		return args;
	}

	/**
	 * Use this factory method to create a new instance of this fragment using the
	 * provided parameters.
	 *
	 * @param paths
	 *          The image paths.
	 * @param position
	 *          The image shown first.
	 * @return A new instance of fragment ImageSharePagerFragment.
	 */
	public static ImageSharePagerFragment newInstance(String[] paths, int position,
			boolean showAll) {
		ImageSharePagerFragment fragment = new ImageSharePagerFragment();
		Bundle args = new Bundle();
		args.putStringArray("param1", paths);
		args.putInt("param2", position);
		args.putBoolean("param3", showAll);
		fragment.setArguments(args);
		return fragment;
	}

	public ImageSharePagerFragment() {
		// Required empty public constructor
	}

	/**
	 * 滑动时更新路径和显示当前位置信息
	 */
	private void updatePosition(int position) {
		// Keeps position and currentPath in step, since share and delete both act on currentPath.
		Logger.debug(TAG, "updateDataOnSlid-position" + position);
		this.position = position;
		currentPath = (String) images.get(this.position);
		SecurityApplication.postEvent(new TextHolder(currentPath));
	}

	public static void showIn(int container, Bundle args, FragmentManager manager) {
		// The bundle must hold the three keys written by createArguments.
		ImageSharePagerFragment fragment = ImageSharePagerFragment.newInstance(args.getStringArray("param1"), args.getInt("param2"), args.getBoolean("param3"));
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(container, fragment, ImageSharePagerFragment.class.getSimpleName());
		transaction.addToBackStack(ImageSharePagerFragment.class.getName());
		// Commits even after the activity state was saved.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 删除图片
	 */
	private void deleteImage(String path) {

		// The path and its public mapped copy are checked and deleted separately; when both exist,
		// the current list entry is still removed only once.
		boolean removed = false;
		// A failure in deleteFiles is only printed, and the entry is still removed from the list.
		if (FileChecker.exists(path)) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(path);
			try {
				MediaStoreCleaner.getInstance().deleteFiles(FileType.IMAGE, paths);
			} catch (Exception e) {
				e.printStackTrace();
			}

			removeCurrent();
			refreshAfterDelete();
			removed = true;
		}
		// The mapped path is checked even when the first delete succeeded, so both copies get
		// deleted.
		String mappedPath = AntiPeepFiles.mapToPublicPath(path);
		if (FileChecker.exists(mappedPath)) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(mappedPath);
			try {
				MediaStoreCleaner.getInstance().deleteFiles(FileType.IMAGE, paths);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!removed) {
				removeCurrent();
				refreshAfterDelete();
			}
		}
	}

	/**
	 * Without showAll only the image at the given position is kept, and position becomes 0
	 * within that one-item list. The position must be a valid index or subList throws.
	 */
	private void readArguments() {
		String[] paths = getArguments().getStringArray("param1");
		List input = new ArrayList<String>(Arrays.asList(paths));

		position = getArguments().getInt("param2");
		showAll = getArguments().getBoolean("param3");
		if (showAll) {
			images = input;
		} else {
			// Example: paths [a, b, c], position 1, showAll false gives images [b] and position 0.
			images = input.subList(position, position + 1);
			position = 0;
		}

	}

	private void removeCurrent() {
		Logger.debug(TAG, "updateDataOnDeleted");
		// The event is posted before removal, so it carries the deleted path, not the next one.
		SecurityApplication.postEvent(new RefreshEvent(currentPath));
		images.remove(position);
		int count = images.size();
		// 更新当前图片数量和位置
		if (position >= count) {
			position = count - 1 < 0 ? 0 : count - 1;
		}
		if (count > 0) {
			currentPath = (String) images.get(position);
		} else {
			currentPath = "";
		}
	}

	private void updateTitle() {
		titleBar.setTitleName((position + 1) + "/" + images.size());
	}

	private void refreshAfterDelete() {
		// After the last image is removed the title briefly reads "1/0" before finish() closes the
		// fragment.
		titleBar.setTitleName((position + 1) + "/" + images.size());
		pagerAdapter.notifyDataSetChanged();
		// getItemPosition returns POSITION_NONE, so this call rebuilds every page and the removed
		// image is not left on screen.
		if (images.size() == 0) {
			finish();
		}
	}

	private void shareImage() {
		// The share text is a fixed string resource plus a link, and the image is sent as a file
		// URI with a JPEG type.
		Uri uri = Uri.fromFile(new File(currentPath)); //获取图片的绝对路径 
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_lock_image_share_text_tip) + "https://share.example/app");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title_setting_about)));
	}

	private void showDeleteDialog() {
		final ConfirmStyle3Dialog dialog = new ConfirmStyle3Dialog(getActivity(), true);

		dialog.setTitleRes(R.string.duplicate_photos_delete_alert_title);
		dialog.setMessage1Res(R.string.duplicate_photos_delete_alert_desc);
		dialog.setConfirmRes(R.string.common_ok);
		dialog.setCancelRes(R.string.common_cancel);

		dialog.setResultListener(new ConfirmDialog.ResultListener() {
			@Override
			public void onResult(boolean value) {
				// Only a confirmed result deletes the current image and reports the deletion
				// statistic. A cancel deletes nothing.
				if (value) {
					deleteImage(currentPath);
					Statistics101Bean bean_101 = new Statistics101Bean();
					bean_101.operateId = "lock_pic_del";
					StatisticsReporter.report(bean_101);
				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog1) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			readArguments();
		}

		// Every page is a fresh ImageView that loads images.get(position), and destroyItem removes
		// the view again.
		pagerAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// Because every page reports as changed, a dataset change recreates all pages from
				// the current list.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageLoader imageLoader = ImageLoader.getInstance(container.getContext());

				ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.app_lock_image_share_fragment_iamge_layout, null);

				container.addView(imageView);
				imageLoader.loadImage((String) images.get(position), imageView);
				return imageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.app_lock_image_share_fragment_layout, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar = (CommonTitle) view.findViewById(R.id.title);
		pager = (ViewPager) view.findViewById(R.id.view_pager);
		shareButton = view.findViewById(R.id.share_image);
		deleteButton = view.findViewById(R.id.delete_image);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click the guard reports as quick is dropped, so a double tap doesn't open two
				// share choosers.
				if (clickGuard.isQuickClick(v)) {
					return;
				}
				shareImage();
				Statistics101Bean bean_101 = new Statistics101Bean();
				bean_101.operateId = "lock_pic_sha";
				StatisticsReporter.report(bean_101);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickGuard.isQuickClick(v)) {
					return;
				}
				showDeleteDialog();
			}
		});
		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePosition(position);
				updateTitle();
			}
		});

		// Starting at index 0 fires no page-selected callback because the item doesn't change, so
		// the path and title are set directly below.
		pager.setCurrentItem(position);// 设置viewPager当前item
		titleBar.setOnBackListener(new CommonTitle.OnBackListener() {
			@Override
			public void onBack() {
				finish();
			}
		});

		updatePosition(position);
		updateTitle();
	}

}
