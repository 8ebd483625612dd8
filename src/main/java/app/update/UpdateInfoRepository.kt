/*
 * Fetches version update info with a GET to the versionUpdate URL and passes the parsed bean
 * through UpdateInfoMapper, so a null result arrives as an error.
 */
package app.update

import co.zalderia.app.repository.entities.http.VersionUpdateInfoBean
import rx.Observable

class UpdateInfoRepository: UpdateInfoSource {

    private val apiService by lazy(ApiServiceProvider)

    override fun fetchUpdateInfo(): Observable<VersionUpdateInfoBean.VersionInfo> {
        return apiService.get(
            apiService.urls().versionUpdate(),
            VersionUpdateInfoBean::class.java
        ).flatMap(UpdateInfoMapper::invoke)
    }

}
