package com.quarivio.client.shaishufang.model;

import com.quarivio.client.shaishufang.vo.Region;

/** A province, city or district as the place screens keep and pass it (Serializable extras). */
public class PlaceBean extends Region {
}
