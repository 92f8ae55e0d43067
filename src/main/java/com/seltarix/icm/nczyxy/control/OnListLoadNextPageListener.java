/*
 * Callback a list uses to request its next page, receiving a view.
 */
package com.seltarix.icm.nczyxy.control;

import android.view.View;

public interface OnListLoadNextPageListener {
	/*
     * 根据list的滑动状态来判断是否加载下一页
     */
    public void onLoadNextPage(View view);
}
