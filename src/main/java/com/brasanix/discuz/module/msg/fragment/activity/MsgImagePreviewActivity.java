/*
 * Shows chat images full screen in a swipeable pager, opening on the entry whose URL matches the
 * one passed in the launching Intent. onCreate must run initData, initViews and initWidgetActions
 * in that order, because each step uses fields the one before it sets. When a page is selected,
 * the code records that page's URL and model, updates the "n/total" counter, resets the zoom of
 * the neighbouring pages and asks the chat helper to fetch the full-size picture if no local file
 * exists. The save button starts a background task that copies the cached image into the system
 * gallery. Listeners on the shared ImagePreviewHelper singleton are set in onStart and cleared in
 * onStop and onDestroy.
 */
package com.brasanix.discuz.module.msg.fragment.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gotye.api.GotyeMessage;
import com.brasanix.discuz.android.observer.ActivityObserver;
import com.brasanix.discuz.android.observer.ObserverHelper;
import com.brasanix.discuz.module.msg.helper.GotyeMsgHelper;
import com.brasanix.discuz.module.msg.helper.MsgImagePreviewHelper;
import com.brasanix.lowest.android.ui.widget.gif.GifCache;
import com.brasanix.lowest.android.ui.widget.scaleview.ImagePreviewFragment;
import com.brasanix.lowest.android.ui.widget.scaleview.ImagePreviewFragmentAdapter;
import com.brasanix.lowest.android.ui.widget.scaleview.ImagePreviewHelper;
import com.brasanix.lowest.android.ui.widget.scaleview.RichImageModel;
import com.brasanix.lowest.android.ui.widget.scaleview.ScaleView;
import com.brasanix.lowest.android.ui.widget.scaleview.ScaleViewPager;
import com.brasanix.lowest.base.utils.MCAsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.MCImageUtil;
import com.brasanix.lowest.base.utils.MCLibIOUtil;
import com.brasanix.lowest.base.utils.MCListUtils;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.MCStringUtil;
import com.brasanix.lowest.base.utils.MCToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgImagePreviewActivity extends FragmentActivity implements ImagePreviewFragment.ImageViewerFragmentSelectedListener {

    /**
     * Intent extra keys read by initData; the image list extra is cast to ArrayList of
     * RichImageModel, so callers must put that exact serializable type.
     */
    public static final String INTENT_IMAGE_LIST         = "richImageList";
    public static final String INTENT_ADPOSITION         = "adPosition";
    public static final String INTENT_CURRENT_URL        = "currentUrl";
    
    public static final String TO_USER_ID                = "toUserId";
    
    /**
     * Database id of the clicked message; onSelected uses it for the first big-picture lookup,
     * before any page change supplies an id from the model.
     */
    public static final String MSG_ID_CLICK              = "msgIdClick";

    private MCResource                  resource;
    private RelativeLayout              imageViewerTopbar;
    private ScaleViewPager              mPager;
    private ImagePreviewFragmentAdapter pagerAdapter;
    /**
     * Start position, computed once from the current URL; onSelected only refreshes the current
     * URL and model while the pager is still on this index.
     */
    private int                         imageIndex;
    protected int                       currentPosition  = 0;
    private TextView                    countText;
    /**
     * Stays null until onSelected or onPageSelected fills it; the save button ignores taps while
     * it is null or empty.
     */
    private String                      currentImageUrl  = null;
    private RichImageModel              currentImageModel = null;
    private Button                      imageViewerDownload;
    private Button                      imgShare;
    private List<RichImageModel>        imageUrlList;
    public Long toUserID;
    public Long msgId;
    /**
     * Non-null while a save is in progress; onPostExecute sets it back to null.
     */
    private AsyncTaskDownloadImage      downTask         = null;
    private ObserverHelper observerHelper;
    private ActivityObserver observer;

    /**
     * Swaps the contents of imageUrlList in place and pushes the list to the adapter; it is
     * registered only between onStart and onStop.
     */
    private ImagePreviewHelper.ImageViewerSizeListener viewSizeListener = new ImagePreviewHelper.ImageViewerSizeListener() {

        @Override
        public void onViewerSizeListener(List<RichImageModel> richImageModels) {
            imageUrlList.clear();
            imageUrlList.addAll(richImageModels);
            pagerAdapter.setImageUrlList(imageUrlList);
            pagerAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = MCResource.getInstance(this);
        initData();
        initViews();
        initWidgetActions();
    }

    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, imageUrlList stays null, and getImageIndex then returns 0.
            imageUrlList = (ArrayList<RichImageModel>) intent.getSerializableExtra(INTENT_IMAGE_LIST);
            // Missing id extras default to 0 and are boxed into the public Long fields.
            toUserID = intent.getLongExtra(TO_USER_ID, 0);
            msgId = intent.getLongExtra(MSG_ID_CLICK, 0);
            String currentUrl = intent.getStringExtra(INTENT_CURRENT_URL);
            // Example: with three images and a current URL equal to the third one's, the pager
            // opens at index 2; with no match it opens at 0.
            imageIndex = getImageIndex(currentUrl);
            currentPosition = imageIndex;
        }

        observerHelper = ObserverHelper.getInstance();
        // When the observable calls downLoadGotyeBigPicture, the same list is handed to the
        // adapter again so the pages reload with the fetched picture.
        observer = new ActivityObserver(){
            @Override
            public void downLoadGotyeBigPicture() {
                super.downLoadGotyeBigPicture();
                pagerAdapter.setImageUrlList(imageUrlList);
                pagerAdapter.notifyDataSetChanged();
            }
        };
        // Paired with the unregistration in onDestroy.
        observerHelper.getActivityObservable().registerObserver(observer);
    }

    /**
     * Returns the first position whose image URL equals currentUrl exactly. It returns 0 for an
     * empty or null list, an empty URL, or no match.
     */
    private int getImageIndex(String currentUrl) {
        if (MCListUtils.isEmpty(imageUrlList) || TextUtils.isEmpty(currentUrl)) {
            return 0;
        }

        int count = imageUrlList.size();
        for (int i = 0; i < count; i++) {
            if (imageUrlList.get(i).getImageUrl().equals(currentUrl)) {
                return i;
            }
        }

        return 0;
    }

    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_img_preview_fragment_pager"));

        pagerAdapter = new ImagePreviewFragmentAdapter(getSupportFragmentManager());
        pagerAdapter.setImageUrlList(imageUrlList);

        mPager = (ScaleViewPager) findViewById(resource.getViewId("mc_forum_imageviewer_pager"));
        mPager.setAdapter(pagerAdapter);
        // The page-change listener is attached only after this call, so the starting page fires no
        // onPageSelected; its state is set later through onSelected.
        mPager.setCurrentItem(imageIndex);
        mPager.setOnPageChangeListener(new ViewPageChangeListener());
        // The margin between pages comes from a dimension resource, truncated to whole pixels.
        mPager.setPageMargin((int) getResources().getDimension(resource.getDimenId("mc_forum_image_detail_pager_margin")));

        imageViewerTopbar = (RelativeLayout) findViewById(resource.getViewId("mc_forum_imageviewer_bar"));
        imageViewerDownload = (Button) findViewById(resource.getViewId("mc_forum_img_download"));
        imgShare = (Button) findViewById(resource.getViewId("mc_forum_img_share"));
        countText = (TextView) findViewById(resource.getViewId("mc_forum_image_counts_text"));

        // The share button is hidden, so its click listener below cannot fire while it stays gone.
        imgShare.setVisibility(View.GONE);
    }

    protected void initWidgetActions() {
        imageViewerDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Download permission comes from the listener on the shared ImagePreviewHelper;
            	// when it refuses, a permission toast is shown instead.
            	if(ImagePreviewHelper.getInstance().getListener().downPermssion()){
            	    if (currentImageUrl != null && !"".equals(currentImageUrl)) {
                        // While a save runs, further taps do nothing, so repeated taps cannot
                        // start parallel saves.
                        if (downTask == null || downTask.isCancelled()) {
                            if (downTask == null) {
                                // The task copies currentImageUrl when it is constructed, so it
                                // saves the image that was on screen at the moment of the tap.
                                downTask = new AsyncTaskDownloadImage();
                            }
                            downTask.execute();
                            // This toast appears at once; the success or failure toast comes later
                            // from onPostExecute.
                            MCToastUtils.toastByResName(getApplicationContext(), "mc_forum_downloading");
                        }
                    }
            	}
            	else{
            	    MCToastUtils.toastByResName(getApplicationContext(), "mc_forum_error_permission_download");
            	}
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImagePreviewHelper.getInstance().setOnViewSizeListener(viewSizeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ImagePreviewHelper.getInstance().setOnViewSizeListener(null);
    }

    /**
     * Only onPageSelected does any work; the scroll callbacks are left empty.
     */
    private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // At this point the pager's current item equals position, so the fragment returned is
            // the newly selected page.
            ImagePreviewFragment currentImageViewerFragment = getCurrentFragment();
            if (currentImageViewerFragment != null) {
                currentImageUrl = currentImageViewerFragment.getImageUrl();
                currentImageModel = currentImageViewerFragment.getImageModel();
            }
            // The listener can be null here because onDestroy clears it.
            if (ImagePreviewHelper.getInstance().getListener() != null) {
                ImagePreviewHelper.getInstance().getListener().onViewerPageSelect(currentPosition);
            }
            // The zoom of both neighbours is reset, so a page the user swipes back to starts
            // unzoomed.
            resetScaleView(currentPosition - 1);
            resetScaleView(currentPosition + 1);
            // Example: position 0 in a list of five shows "1/5".
            countText.setText((currentPosition + 1) + "/" + imageUrlList.size());
            
            // The model's original index serves as the message database id matched in
            // displayCurrentSelectedBigPic.
            long currentMsgId = imageUrlList.get(currentPosition).getOriginalIndex();
            displayCurrentSelectedBigPic(currentMsgId);
        }
    }

    /**
     * For a gif URL, the share path is the image cache directory plus the URL's hash. For other
     * URLs it is the URL itself, but only when that names an existing local file; otherwise an
     * empty path is passed. Nothing is shared while the URL is empty.
     */
    private void share() {
        String imagePath = "";

        if ("gif".equals(MCStringUtil.getExtensionName(currentImageUrl).toLowerCase())) {
            imagePath = MCLibIOUtil.getImageCachePath(getApplicationContext()) + MCAsyncTaskLoaderImage.getHash(currentImageUrl);
        } else if (!MCStringUtil.isEmpty(currentImageUrl) && new File(currentImageUrl).exists()) {
            imagePath = currentImageUrl;
        }

        if(!MCStringUtil.isEmpty(currentImageUrl)) {
            MsgImagePreviewHelper.getInstance().getListener().sharePic(this, currentImageModel, imagePath);
        }
    }

    /**
     * Asks the adapter for the item at the pager's current index and returns null when that item
     * is not an ImagePreviewFragment.
     */
    private ImagePreviewFragment getCurrentFragment() {
        Object insObject = pagerAdapter.instantiateItem(mPager, mPager.getCurrentItem());
        if (insObject instanceof ImagePreviewFragment) {
            return (ImagePreviewFragment) insObject;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        if (observer != null) {
            observerHelper.getActivityObservable().unregisterObserver(observer);
        }
        // Clears the listener on the shared helper, so the singleton does not keep it once this
        // screen is gone.
        ImagePreviewHelper.getInstance().setListener(null);
        super.onDestroy();
    }

    /**
     * Gives the fragments access to the pager through the ImageViewerFragmentSelectedListener
     * interface.
     */
    @Override
    public ViewPager getViewPager() {
        return mPager;
    }

    /**
     * A single tap on an image closes the viewer with the same fade as the back key.
     */
    @Override
    public void onSingleTap() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Called back by a fragment. While the pager is still on the starting index, it fills the
     * current URL and model that onPageSelected never set for that page, then looks up the big
     * picture using the clicked message id from the Intent.
     */
    @Override
    public void onSelected() {
        if (currentPosition == imageIndex) {
            ImagePreviewFragment imageViewerFragment = pagerAdapter.getItem(currentPosition);
            currentImageUrl = imageViewerFragment.getImageUrl();
            currentImageModel = imageViewerFragment.getImageModel();
        }
        countText.setText((currentPosition + 1) + "/" + imageUrlList.size());
        displayCurrentSelectedBigPic(msgId);
    }
    
    /**
     * Loads the big-picture message list for the conversation with toUserID, passed as a string.
     * If the current image URL is not an existing file, it starts a media download for each
     * message whose db id matches and whose extended path is empty or missing. The download result
     * is only logged.
     */
    private void displayCurrentSelectedBigPic(long currentMsgId) {
        List<GotyeMessage> mList = GotyeMsgHelper.getInstance(getApplicationContext()).getMessageListForBigPicture(
                GotyeMsgHelper.getInstance(getApplicationContext()).getNewGotyeUser(""+toUserID));
        if(!new File(currentImageUrl).exists() && mList != null) {
            for(int i = 0; i < mList.size(); i++) {
                if(mList.get(i).getDbId() == currentMsgId 
                        && (MCStringUtil.isEmpty(mList.get(i).getMedia().getPathEx()) 
                                || !new File(mList.get(i).getMedia().getPathEx()).exists())) {
                  int result = GotyeMsgHelper.getInstance(getApplicationContext()).downloadMediaInMessage(mList.get(i));
                  MCLogUtil.d("", "==========file not exist==="+new File(mList.get(i).getMedia().getPathEx()).exists());
                  MCLogUtil.d("", "==========download==="+result);
                }
            }
        }
    }
    
    /**
     * The zoom is reset only when the fragment exists and its image view is a ScaleView.
     */
    private void resetScaleView(int position) {
        ImagePreviewFragment fragment = pagerAdapter.getItem(position);
        if (fragment != null && fragment.getImageView() instanceof ScaleView) {
            ScaleView scaleView = (ScaleView) fragment.getImageView();
            scaleView.resetView();
        }
    }

    private class AsyncTaskDownloadImage extends AsyncTask<Void, Void, Boolean> {
        private String savePath = null;
        /**
         * The URL is captured at construction, so later page changes do not change which image
         * this task saves.
         */
        private String imageUrl = currentImageUrl;
    
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean isSaveSucc = false;
    
            String fileName = MCImageUtil.getPathName(imageUrl);
            File file;
            // Gif files are read from the app's gif cache, keyed by the GifCache hash of the URL;
            // other images come from the Universal Image Loader disk cache.
            if ("gif".equals(MCStringUtil.getExtensionName(fileName).toLowerCase())) {
                String imagePath = MCLibIOUtil.getImageCachePathByApp(getApplicationContext()) + GifCache.getHash(imageUrl);
                file = new File(imagePath);
            } else {
                file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            }

            // If no cached file exists, the result stays false and the failure toast is shown.
            if (file != null && file.exists()) {
                if ("gif".equals(MCStringUtil.getExtensionName(fileName).toLowerCase())) {
                    // The gallery file name is the URL's path name plus ".gif" or ".jpg"; a null
                    // returned path counts as failure.
                    savePath = MCLibIOUtil.addToSysGallery(getBaseContext(), file.getPath(), fileName + ".gif");
                } else {
                    savePath = MCLibIOUtil.addToSysGallery(getBaseContext(), file.getPath(), fileName + ".jpg");
                }
                    
                if (savePath == null) {
                    isSaveSucc = false;
                } else {
                    isSaveSucc = true;
                }
            }
    
            return isSaveSucc;
        }
    
        @Override
        protected void onPostExecute(Boolean isSaveSucc) {
            // Clearing the reference first lets the next tap create a new task.
            downTask = null;
            if (isSaveSucc) {
                MCToastUtils.toastByResName(getApplicationContext(), "mc_forum_add_to_sys_gallery_succ");
                if (savePath != null) {
                    // The returned gallery path is parsed as a Uri and resolved to a file path
                    // before the success notice is sent.
                    MCLibIOUtil.sendDownSucc(getBaseContext(),
                            MCLibIOUtil.getFilePathByContentResolver(getBaseContext(), Uri.parse(savePath)));
                }
            } else {
                MCToastUtils.toastByResName(getApplicationContext(), "mc_forum_add_to_sys_gallery_fail");
            }
        }
    }
}
