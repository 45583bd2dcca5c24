/*
 * Not a table; it is the row shape filled by the bin and scheme columns of CardDAO.getDataForList.
 */
package altarix.creditcardinfo.room

data class ShortCardCache(
    val bin: Int?,
    val scheme: String?
)
