// Stand-in for AMap's location SDK: the request settings (kept; the device answers once).
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isNeedAddress = false
    var isOnceLocation = false
    var isMockEnable = false
}
