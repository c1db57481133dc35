package app.volume.dialog

import android.view.View

/**
 * An Ios row as ScaleYResetRunnable sees it: the view it scales back.
 */
class IosVolumeRowView(@JvmField val contentView: View)
