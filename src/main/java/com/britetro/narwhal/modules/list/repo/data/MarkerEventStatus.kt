/*
 * Maps marker and event states to display labels and to integer codes, and the two code directions
 * agree for every state.
 */
package com.britetro.narwhal.modules.list.repo.data

enum class MarkerEventStatus(val desc : String) {
    New("新标记"),
    Uncleaned("未清理"),
    Finished("已清理"),
    PreCall("预召集"),
    Calling("召集中"),
    Full("已满员"),
    InProcessing("进行中"),
    Close("已结束")
    ;

    /**
     * Codes do not follow declaration order: PreCall is declared fourth yet encodes as 6, so
     * ordinal cannot stand in for toInt.
     */
    fun toInt(): Int =
        when (this) {
            New -> -1
            Uncleaned -> 0
            Finished -> 1
            Calling -> 2
            Full -> 3
            InProcessing -> 4
            Close -> 5
            PreCall -> 6
        }

    companion object {
        /**
         * Null and any code outside 0 to 6 decode as New, so New's -1 also round-trips:
         * valueOf(-1) gives New.
         */
        fun valueOf(value: Int?): MarkerEventStatus =
            when (value) {
                0 -> MarkerEventStatus.Uncleaned
                1 -> MarkerEventStatus.Finished
                2 -> MarkerEventStatus.Calling
                3 -> MarkerEventStatus.Full
                4 -> MarkerEventStatus.InProcessing
                5 -> MarkerEventStatus.Close
                6 -> MarkerEventStatus.PreCall
                else -> MarkerEventStatus.New
            }
    }
}
