/*
 * Lazy initializer that builds one new BindGoogleBean.Result for the view model.
 */
package co.zalderia.app.login

import co.zalderia.app.repository.entities.http.BindGoogleBean

object NewResultFactory : () -> Any {
    override fun invoke(): Any {
        return BindGoogleBean().Result()
    }
}
