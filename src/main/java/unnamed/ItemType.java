package unnamed;

/**
 * Level of an entry in the clean list, top item or sub item.
 */
public enum ItemType

{
	ITEM, SUB_ITEM;
}
