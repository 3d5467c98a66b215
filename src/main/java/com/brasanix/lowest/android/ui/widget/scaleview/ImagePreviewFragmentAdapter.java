/*
 * Feeds the viewer's pager one ImagePreviewFragment per RichImageModel. It keeps the fragments it
 * made by position, so getItem returns the same instance until setImageUrlList swaps the list.
 * With no list set, the count is zero.
 */
package com.brasanix.lowest.android.ui.widget.scaleview;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import java.util.List;

public class ImagePreviewFragmentAdapter extends FragmentStatePagerAdapter {

    private List<RichImageModel> imageUrlList;
    private final SparseArray<ImagePreviewFragment> pages = new SparseArray<ImagePreviewFragment>();

    public ImagePreviewFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setImageUrlList(List<RichImageModel> imageUrlList) {
        this.imageUrlList = imageUrlList;
        // Dropping the cached fragments makes getItem build fresh ones for the new models. The
        // pager only notices after notifyDataSetChanged.
        pages.clear();
    }

    @Override
    public int getCount() {
        return imageUrlList == null ? 0 : imageUrlList.size();
    }

    /** The page's fragment, null outside the list; a new list gets new ones. */
    @Override
    public ImagePreviewFragment getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        if (pages.get(position) == null) {
            pages.put(position, ImagePreviewFragment.newInstance(imageUrlList.get(position), position));
        }
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every fragment as gone makes notifyDataSetChanged rebuild all pages, so after
        // a new list no page shows an old model.
        return POSITION_NONE;
    }
}
