/*
 * Declares an activity that adds no members beyond BaseActivity.
 */
package com.zenrivel.mobile.ui.modules

import com.zenrivel.mobile.ui.base.BaseActivity

class ModuleContainerActivity: BaseActivity()
