package com.zenroro.club.sv.sweetcircle;

import java.io.Serializable;

/**
 * A row of a sweet-circle list: a moment (SweetCircleDynamic), the likes summary (SweetCircleLove),
 * the empty-feed row (SweetCircleEmpty) or a comment (SweetCircleComment). The adapter picks the
 * row's layout by its class.
 */
public class SweetCircleItem implements Serializable {
}
