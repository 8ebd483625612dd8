/*
 * Source of mapped version info, emitted as an Observable.
 */
package app.update

import co.zalderia.app.repository.entities.http.VersionUpdateInfoBean
import rx.Observable

interface UpdateInfoSource {

    fun fetchUpdateInfo(): Observable<VersionUpdateInfoBean.VersionInfo>

}
