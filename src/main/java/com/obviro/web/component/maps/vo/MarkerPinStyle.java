/*
 * Marker pin styles, each exposing a fixed integer code through IValueEnum.value: DEFAULT 0, ALERT
 * 1, CIRCLE 2.
 */
package com.obviro.web.component.maps.vo;

import com.obviro.common.pattern.IValueEnum;

public enum MarkerPinStyle implements IValueEnum<Integer>{
    DEFAULT(0),
    ALERT(1),
    CIRCLE(2);
    
    final int value;
    private MarkerPinStyle(int value){
        this.value=value;
    }
    
    @Override
    public Integer value(){
        return this.value;
    }
    
}
