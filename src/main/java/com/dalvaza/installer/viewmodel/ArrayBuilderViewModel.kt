package com.dalvaza.installer.viewmodel

/**
 * The screens that import this package's ArrayBuilderViewModel use the one in
 * com.dalvaza.installer.view.systems.daltenor.arraybuilder.
 */
typealias ArrayBuilderViewModel = com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderViewModel
