package com.lw.reasonance.ui.home

import androidx.fragment.app.Fragment
import com.lw.reasonance.R

/**
 * The help screen that the home tab opens.
 */
class DrainHelpFragment : Fragment(R.layout.fragment_drain_help)
