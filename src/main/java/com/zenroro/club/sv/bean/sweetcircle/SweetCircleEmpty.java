/*
 * A SweetCircleItem subtype that adds no fields or behaviour of its own.
 */
package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.sweetcircle.SweetCircleItem;

public class SweetCircleEmpty extends SweetCircleItem {
}
