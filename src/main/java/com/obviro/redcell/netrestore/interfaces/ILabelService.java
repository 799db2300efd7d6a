package com.obviro.redcell.netrestore.interfaces;

public interface ILabelService {
}
