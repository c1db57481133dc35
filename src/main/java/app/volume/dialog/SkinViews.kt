package app.volume.dialog

import android.view.ViewGroup
import app.dialog.ui.VolumeDialogBase

/**
 * The rows' container, as the skins of this package name it. It can't be a member of the base,
 * whose getContainer() is the media-container hook.
 */
val VolumeDialogBase.container: ViewGroup get() = rowContainer
