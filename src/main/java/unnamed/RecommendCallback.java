package unnamed;

import com.elrevex.security.function.applock.model.bean.LockerItem;

public interface RecommendCallback {

	public boolean isAllSelected();

	public boolean isNoneSelected();

	/**
	 * 针对单个选项点击的拦截器
	 * 
	 * @param index
	 *          对应的选项索引
	 * @param item
	 *          当前选中的项目
	 */
	public boolean onItemIntercept(int index, LockerItem item);
}
