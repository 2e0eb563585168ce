/*
 * Shows unlocked intruder photos one at a time in a horizontally scrolling gallery with a position
 * indicator. onCreate registers a one-shot listener and asks PhotoLockManager to refresh unlocked
 * items. When that event arrives, the records are sorted newest first, wrapped as IntruderPhoto
 * items in a single IntruderDayGroup and bound to the adapter. Swipes move between photos, a tap
 * opens the full viewer, and each RefreshEvent removes the photo with the given path. position,
 * count and the first group's list are shared by the scrolling, indicator and removal code, and
 * onDestroy calls PhotoLockManager.lockAll and drops both listeners.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.view.ProgressWheel;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.intruder.IntruderSingleSettingActivity;
import com.elrevex.security.function.clean.view.HorizontalListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IntruderGalleryFragment extends BaseFragment implements View.OnClickListener{
    private View noContentView;
    private ProgressWheel progressWheel;
    private HorizontalListView gallery;
    private ImageView setButton;
    private Button okButton;
    private TextView indicator;
    private RelativeLayout titleBar;
    /**
     * Geometry in pixels, set in onCreateView: the item width, the side padding that centres one
     * item, and that padding less 18dp.
     */
    private int itemWidth;
    private int centerOffset;
    private int edgeOffset;

    /**
     * Receives RefreshEvent and removes the matching photo; it is registered in onCreateView and
     * unregistered in onDestroy.
     */
    private EventSubscriber refreshListener;
    /**
     * One-shot listener: on RefreshUnlockedEvent it loads the unlocked records, shows them and
     * unregisters itself. Whether it is still registered therefore tells onCreateView if the data
     * has already arrived.
     */
    private final Object deleteListener = new Object() {
        public void onEventMainThread(RefreshUnlockedEvent event) {
            photos = PhotoLockManager.getInstance(getActivity()).getUnlockedItems();
            showPhotos(photos);
            SecurityApplication.getEventBus().unregister(this);
        }
    };

    /**
     * photos holds the IntruderRecord list from PhotoLockManager. position is the zero-based index
     * of the centred photo (-1 when empty), and count is the number of photos shown.
     */
    private List photos;
    private int position = 0;
    private int count = 0;
    private List photoGroups = new ArrayList();

    private PhotoPagerAdapter adapter;

    /**
     * Scroll x that centres the item at position, with 18dp between items. With itemWidth 840px,
     * an 18dp gap of 54px and a 1080px screen, centerOffset is 120 and edgeOffset is 66. Position
     * 1 then gives 894 and position 2 gives 1788, one 894px step per item.
     */
    private int getItemOffset(int position) {
        if(position == 0)
            return 0;
        else if(position == 1)
            return centerOffset + itemWidth - edgeOffset;
        else
            return centerOffset + itemWidth + (itemWidth + ScreenUtils.dpToPx(18.0F)) * (position - 1) - edgeOffset;
    }

    /**
     * Passes the photo paths in display order and the starting index to ImageSharePagerFragment,
     * after reporting the click statistic.
     */
    private void openViewer(int beginIndex, List photos) {
        ArrayList filePaths = new ArrayList();
        for (IntruderPhoto pathObj: (List<IntruderPhoto>)photos) {
            filePaths.add(pathObj.getPath());
        }
        Statistics101Bean beanData = Statistics101Bean.create();
        beanData.operateId = "lock_pic_cli";
        beanData.entrance = "2";
        StatisticsReporter.report(beanData);
        IntruderGalleryFragment.this.switchFragment(ImageSharePagerFragment.class, ImageSharePagerFragment.createArguments(filePaths, beginIndex, false));
    }

    /**
     * Removes the photo with this path from the display list and its record from photos, asking
     * PhotoLockManager to drop that record, then updates the view. Only the first match is
     * removed; an unknown path removes nothing but still redraws and updates the indicator.
     */
    private void removePhoto(String path) {
        ArrayList photoList = ((IntruderDayGroup)photoGroups.get(0)).getSubList();
        IntruderPhoto deletePhoto = null;
        IntruderRecord dataRecord = null;
        for (Iterator i = photoList.iterator(); i.hasNext();) {
            IntruderPhoto photo = (IntruderPhoto)i.next();
            if (photo.getPath().equals(path)) {
                for (Iterator j = photos.iterator(); j.hasNext();) {
                    IntruderRecord record = (IntruderRecord)j.next();
                    if (record.getPath().equals(photo.getPath())) {
                        dataRecord = record;
                        PhotoLockManager.getInstance(getActivity()).removeItem(dataRecord);
                        Logger.debug("IntruderGalleryFragment", "tell data to delete:" + dataRecord.toString());
                        break;
                    }
                }
                if (dataRecord != null)
                    photos.remove(dataRecord);
                deletePhoto = photo;
                break;
            }
        }
        if (deletePhoto != null)
            photoList.remove(deletePhoto);

        // Keeps position inside the shrunken list: with 3 photos at position 2, deleting one
        // leaves 2, so position moves to 1.
        if (position >= photoList.size())
            --position;
        this.count = photoList.size();

        // With no photos left, the empty state is shown and the host activity is finished.
        // Otherwise the list redraws and jumps straight to the current item without animation.
        if (count == 0) {
            showEmptyState();
            getActivity().finish();
        } else {
            adapter.notifyDataSetChanged();
            gallery.scrollToImmediately(getItemOffset(position));
        }
        updateIndicator();
    }

    /**
     * Builds the single day group from the records and wires up the gallery; null or empty input
     * shows the empty state instead.
     */
    private void showPhotos(List photos) {
        if (photos == null || photos.size() == 0) {
            Logger.debug("IntruderGalleryFragment", "no unReadPhoto,shouldn't enter");
            showEmptyState();
        } else {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);

            // newest first
            Collections.sort(photos, Collections.reverseOrder(new RecordTimeComparator()));

            // Each record's millisecond time becomes a day/month/year string stored on its
            // IntruderPhoto.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();

            ArrayList subList = new ArrayList();
            for (Iterator i = photos.iterator();i.hasNext();) {
                IntruderRecord record = (IntruderRecord)i.next();
                long currentTime = record.getTime();
                calendar.setTimeInMillis(currentTime);
                subList.add(new IntruderPhoto(record.getPath(), formatter.format(calendar.getTime())));
            }
            Logger.debug("IntruderGalleryFragment", "unReadList Size: " + subList.size());

            IntruderDayGroup intruderDayGroup = new IntruderDayGroup("2016." + "03" + "." + "08", subList);
            photoGroups.add(intruderDayGroup);

            // count and the adapter both read group 0, the same list that removePhoto later
            // changes.
            this.count = ((IntruderDayGroup) photoGroups.get(0)).getSubList().size();
            adapter = new PhotoPagerAdapter(getActivity(), photoGroups);
            gallery.setAdapter(adapter);

            // Gestures are decided on release by the horizontal distance from the press. More than
            // 15dp right goes back, more than 15dp left goes forward, and anything shorter is a
            // tap that opens the viewer. Returning true consumes every event, so the gallery moves
            // only through the scroll calls here.
            gallery.setOnTouchListener(new View.OnTouchListener() {
                public int threshold = ScreenUtils.dpToPx(15.0F);
                public float startX;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (event.getX() - startX > threshold) {
                                scrollPrevious();
                            } else if (event.getX() - startX < -threshold) {
                                scrollNext();
                            } else {
                                openViewer(position, ((IntruderDayGroup)photoGroups.get(0)).getSubList());
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        // Runs on both paths so the indicator matches the current position and count.
        updateIndicator();
    }

    private void showEmptyState() {
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
        noContentView.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.GONE);

        // Set to -1 so the indicator reads 0 out of count.
        position = -1;
    }

    private void updateIndicator() {
        // Shown one-based: position 0 of 5 photos reads "1/5".
        indicator.setText((position + 1) + "/" + count);
    }

    private void scrollNext() {
        // Advances only when not on the last photo. The index is incremented before its offset is
        // computed, and the scroll animates over 600 ms.
        if (position < count - 1) {
            gallery.smoothScrollTo(getItemOffset(++position), 600);
            updateIndicator();
        }
    }

    private void scrollPrevious() {
        // Mirror of scrollNext: it stops at the first photo.
        if (position > 0) {
            gallery.smoothScrollTo(getItemOffset(--position), 600);
            updateIndicator();
        }//end: if (position > 0)
    }

    @Override
    public void onClick(View view) {
        // The OK button closes the host activity; the settings icon opens the single intruder
        // setting screen.
        if (view.equals(okButton))
            getActivity().finish();
        if (view.equals(setButton)) {
            Logger.debug("IntruderGalleryFragment", "click set");
            Intent intent = new Intent(getActivity(), IntruderSingleSettingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the refresh request, so the event that request triggers cannot arrive
        // before the listener is in place.
        SecurityApplication.getEventBus().register(this.deleteListener);
        // data to unlocked (include delete)
        PhotoLockManager.getInstance(getActivity()).refreshUnlockedAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The item is 280dp wide, and centerOffset is the margin that centres it on screen.
        // edgeOffset is that margin less 18dp, clamped to zero on screens narrower than 316dp.
        itemWidth = ScreenUtils.dpToPx(280.0F);
        centerOffset = (ScreenUtils.screenWidth - itemWidth) / 2;
        edgeOffset = centerOffset - ScreenUtils.dpToPx(18.0F);
        if (edgeOffset < 0)
            edgeOffset = 0;

        View rootView = inflater.inflate(R.layout.fragment_intruder_gallery, container, false);
        noContentView = rootView.findViewById(R.id.intruder_gallery_no_content);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.intruder_gallery_title_bar);
        ViewEffectUtil.adjustTitleBar(titleBar);

        gallery = (HorizontalListView) rootView.findViewById(R.id.intruder_gallery);
        // Equal side padding lets the first and last photos scroll to the centre.
        gallery.setPadding(centerOffset, 0, centerOffset, 0);

        okButton = (Button)rootView.findViewById(R.id.intruder_gallery_ok_btn);
        okButton.setOnClickListener(this);
        setButton = (ImageView)rootView.findViewById(R.id.intruder_gallery_set_btn);
        setButton.setOnClickListener(this);
        indicator = (TextView) rootView.findViewById(R.id.intruder_gallery_indicator);

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.intruder_gallery_progress_wheel);
        progressWheel.setBarColor(0xff85c443);
        progressWheel.startSpinning();

        ConfigManager configManager = AppComponents.getInstance().getConfigManager();
        // Records that the intruder page has been shown; the flag is written only the first time.
        if (!configManager.getBoolean("key_is_enter_intruder_show_page", false)) {
            configManager.putBoolean("key_is_enter_intruder_show_page", true);
        }

        // The generic callback casts the event and hands it to the RefreshEvent overload.
        this.refreshListener = new EventSubscriber() {
            @Override
            public void onEventMainThread(Object event) {
                onEventMainThread((RefreshEvent) event);
            }

            public void onEventMainThread(RefreshEvent event) {
                Logger.debug("IntruderGalleryFragment", "receive refresh event: " + event.getPath());
                removePhoto(event.getPath());
            }
        };
        SecurityApplication.getEventBus().register(this.refreshListener);

        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "lock_pic_show";
        StatisticsReporter.report(bean);

        // The photos were already loaded for an earlier view; show them in this one.
        if (!SecurityApplication.getEventBus().isRegistered(this.deleteListener)) {
            // position restarts at the first photo before the stored records are rebound to the
            // new views.
            position = 0;
            showPhotos(photos);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("IntruderGalleryFragment", "onDestroy");
        PhotoLockManager.getInstance(getActivity()).lockAll();

        SecurityApplication.getEventBus().unregister(this.refreshListener);
        // deleteListener is still registered only if its event never arrived, so it is removed
        // here in that case.
        if (SecurityApplication.getEventBus().isRegistered(this.deleteListener))
            SecurityApplication.getEventBus().unregister(this.deleteListener);
    }

    /**
     * Adapter over the first group only. getCount reads that group's live list, so deletions show
     * after notifyDataSetChanged. getItem returns null and every id is 0.
     */
    class PhotoPagerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private IntruderDayGroup group;
        private PhotoViewHolder viewHolder;

        public PhotoPagerAdapter(Context context, List items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.group = (IntruderDayGroup)(items.get(0));
        }

        @Override
        public int getCount() {
            return group.getSubList().size();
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
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled views reuse the holder kept in their tag; only new views are inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.intruder_gallery_view, parent, false);
                viewHolder = new PhotoViewHolder(view);
                view.setTag(viewHolder);
            }//end: if (view == null)
            else {
                viewHolder = (PhotoViewHolder)view.getTag();
            }
            // photo loader.
            viewHolder.bind((IntruderPhoto) group.getSubList().get(position));
            return view;
        }
        class PhotoViewHolder extends BaseViewHolder {
            public ImageView photoImage;

            public PhotoViewHolder(View view) {
                photoImage = (ImageView) view.findViewById(R.id.intruder_gallery_intruder_img);
            }

            public void bind(final IntruderPhoto item) {
               ImageLoader.getInstance(PhotoPagerAdapter.this.context).loadImage(item.getPath(), photoImage);
            }
        }
    }
}
