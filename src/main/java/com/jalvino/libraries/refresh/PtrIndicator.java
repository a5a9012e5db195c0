/*
 * Ultra-ptr's pull indicator under this package's name, with nothing added.
 */
package com.jalvino.libraries.refresh;

public class PtrIndicator extends in.srain.cube.views.ptr.indicator.PtrIndicator {
}
