package app.volume.dialog

import android.content.res.ColorStateList
import android.view.ViewGroup
import app.dialog.ui.VolumeDialogBase

/**
 * The rows' container, as the skins of this package name it. It can't be a member of the base,
 * whose getContainer() is the media-container hook.
 */
val VolumeDialogBase.container: ViewGroup get() = rowContainer

/**
 * The accent and the contrasting icon tint, as the side and top skins name them. Members of the
 * base would clash with the skin that keeps its own (Miui).
 */
val VolumeDialogBase.activeTint: ColorStateList get() = accentTint
val VolumeDialogBase.inactiveTint: ColorStateList get() = defaultIconTint
