package base

import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments (the web page fragment, the login pages): an androidx Fragment.
 */
open class BaseFragment : Fragment()
