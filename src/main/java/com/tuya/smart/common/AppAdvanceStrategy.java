package com.tuya.smart.common;

import com.telink.bluetooth.light.AdvanceStrategy;

/** The app's command-sending strategy, installed by LitecrystalApplication. */
public class AppAdvanceStrategy extends AdvanceStrategy {
}
