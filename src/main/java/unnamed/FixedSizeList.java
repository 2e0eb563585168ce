/*
 * LinkedList that records a max size and can trim from the tail when that max shrinks. Its own
 * poll methods lock on the class object. Inherited add methods do not enforce the max.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 带固定大小的链表
 * 
 */
public class FixedSizeList extends LinkedList
{
	private int maxSize = Integer.MAX_VALUE;
	
	public int getMaxSize()
	{
		return maxSize;
	}
	
	/**
	 * 设置队列最大值
	 * 
	 * @param maxSize
	 * @param cutExceeded 是否删除超过队列数限制的元素
	 */
	@SuppressWarnings("unchecked")
	public List setMaxSize(int maxSize, boolean cutExceeded)
	{
		Logger.d("FixedSizeLink", "setMaxSize>"+maxSize);
		List cutedElements = null;
		// A negative max is ignored: the max is unchanged and null is returned.
		if (maxSize < 0)
		{
			//  do nothing
		}
		else
		{
			// Trimming happens only when the max shrinks and cutExceeded is true. For example,
			// size 5 shrunk to max 3 removes two elements from the tail and returns them;
			// otherwise the return is null.
			if (maxSize < this.maxSize && cutExceeded)
			{
				cutedElements = new ArrayList();
				
				// getClass() is the runtime Class object, so every instance of the same class
				// shares this lock.
				synchronized (getClass())
				{
					while (size() > maxSize)
					{
						Logger.d("FixedSizeLink", "setMaxSize>移除溢出对象");
						cutedElements.add(pollLast());
					};
				}
				
			}
			this.maxSize = maxSize;
		}
		return cutedElements;
	}
	
	/**
	 * 获取并删除队头元素
	 */
	@Override
	public Object pollFirst()
	{
		Logger.d("FixedSizeLink", "pollFirst>");
		synchronized (getClass())
		{
			// poll returns null on an empty list instead of throwing.
			return super.poll();
		}
	}
	
	/**
	 * 获取并删除队尾元素
	 */
	@Override
	public Object pollLast()
	{
		Logger.d("FixedSizeLink", "pollLast>");
		synchronized (getClass())
		{
			// The size check returns null for an empty list, where removeLast would throw.
			return size() == 0 ? null : removeLast();
		}
	}
}
