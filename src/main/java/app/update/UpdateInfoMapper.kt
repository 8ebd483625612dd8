/*
 * Turns a fetched VersionUpdateInfoBean into its result after setting result.forceUpdate, or into
 * an error Observable when the result is null. The installed versionCode is read from the package
 * manager and falls back to -1 on failure. It is checked first against the forced list and then
 * against the tip ranges. Tip prompts are limited to one per calendar day through a timestamp in
 * AppCache, which is rewritten whenever a prompt is allowed.
 */
package app.update

import android.content.pm.PackageInfo
import app.device.MidProvider
import logholder.LogHolder
import app.nettest.SystemUtil
import app.settings.AppCache
import com.alibaba.fastjson.JSON as JsonParser
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.repository.entities.http.VersionUpdateInfoBean
import rx.Observable
import java.util.Calendar
import java.util.Date

object UpdateInfoMapper: (VersionUpdateInfoBean) -> Observable<VersionUpdateInfoBean.VersionInfo> {

    override fun invoke(bean: VersionUpdateInfoBean): Observable<VersionUpdateInfoBean.VersionInfo> {
        val updateInfo = bean.result
        return if (updateInfo == null) {
            Observable.error(Exception("update info is null"))
        } else {
            JsonParser.toJSONString(updateInfo)

            val context = AcceleratorApplication.instance
            // Synchronized on MidProvider's class, so this lookup is serialized with any other
            // code that locks the same class.
            val info: PackageInfo? = synchronized(MidProvider::class.java) {
                try {
                    context.packageManager.getPackageInfo(context.packageName, 0)
                } catch (e: Exception) {
                    LogHolder.dispatcher.c(SystemUtil.logger.tag, e)
                    null
                }
            }
            val versionCode = info?.versionCode?.toLong() ?: -1L

            // Ends as 2 for a forced match, 1 for a tip range match on a new day, and 0 otherwise;
            // for example, versionCode 57 in a 50 to 60 tip range gives 1 only on the first check
            // of a day.
            var forceUpdate = 0
            val showForceUpdate = updateInfo.updateForce?.any { it == versionCode } == true
            if (showForceUpdate) {
                forceUpdate = 2
            } else {
                val showTipUpdate = updateInfo.updateTip?.any {
                    versionCode >= it.versionNumberLowest && versionCode <= it.versionNumberHighest
                } == true
                if (showTipUpdate) {
                    // 提示更新的话，每天只显示一次
                    val showLastTime = AppCache.configStore.value?.decodeLong(
                        "show_version_update_last_time"
                    ) ?: 0L
                    // A missing timestamp reads as 0, the epoch, which is never today, so the
                    // first tip match always sets 1.
                    val a = Calendar.getInstance()
                    a.time = Date(showLastTime)
                    val b = Calendar.getInstance()
                    b.time = Date(System.currentTimeMillis())

                    // 是同一天的话，不显示提醒弹窗
                    val isSameDay = a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                            && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
                    if (!isSameDay) {
                        AppCache.configStore.value?.encode(
                            "show_version_update_last_time", System.currentTimeMillis())
                        forceUpdate = 1
                    }
                }
            }
            updateInfo.forceUpdate = forceUpdate
            Observable.just(updateInfo)
        }
    }

}
