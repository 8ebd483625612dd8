package app.update

/**
 * What each panel of the update dialog is built with: the view that holds the panels, whose
 * download listener the panels' buttons call.
 */
class DialogArgs(val view: UpgradeView)
