package app.login.binding

/**
 * The switch-account page: the login form, whose button logs in as a switch
 * (MultiClickListener of a LoginFragment).
 */
class SwitchAccountFragment : LoginFragment()
