package com.htc.fragment.widget;

import com.htc.view.tabbar.TabReorderFragment;

/**
 * The carousel's edit panel. Its list comes from the reorder adapter, which queries the full task
 * list (token 900) each time the panel resumes.
 */
public class CarouselReorderFragment extends TabReorderFragment {

    public CarouselReorderFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CarouselReorderAdapter) getAdapter()).onResume();
    }
}
