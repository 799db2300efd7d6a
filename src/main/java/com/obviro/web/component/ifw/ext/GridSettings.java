/*
 * Stores grid attribute values per GridKey, as a hash map of EnumMaps. The EnumMap for a key is
 * created on the first set for that key. Callers can read one value, list the options set for a
 * key, or resolve which key applies to a cell. Resolution tries the cell's own key first, then its
 * row's key, then its column's key. A set with merge appends style values instead of replacing
 * them.
 */
package com.obviro.web.component.ifw.ext;

import com.obviro.common.collections.Tuples;
import com.obviro.web.component.common.GridKey;
import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.Map;

public class GridSettings {
	Map<GridKey, Map<GridOption, Comparable<?>>> config = Maps.newHashMap();

	@SuppressWarnings("unchecked")
	public <T extends Comparable<?>> T get(GridKey key, GridOption opt) {
		if (hasOption(key, opt)) {
			return (T) config.get(key).get(opt);
		}
		return null;
	}

	public EnumSet<GridOption> getOptions(GridKey key) {
		if (hasOptions(key)) {
			// The set is copied, so changes to it by the caller don't reach the stored options.
			return EnumSet.copyOf(config.get(key).keySet());
		}
		return EnumSet.noneOf(GridOption.class);
	}

	public Tuples.T2<GridKey, EnumSet<GridOption>> getResolvedOptions(GridKey key) {
		// 如果有该key设置
		if (hasOptions(key)) {
			return Tuples.t(key, EnumSet.copyOf(config.get(key).keySet()));
		}

		// 优先使用行属性
		if (hasOptions(GridKey.forRow(key.getRow()))) {
			return Tuples.t(GridKey.forRow(key.getRow()),
					EnumSet.copyOf(config.get(GridKey.forRow(key.getRow())).keySet()));
		}

		// 其次列属性
		if (hasOptions(GridKey.forCol(key.getCol()))) {
			return Tuples.t(GridKey.forCol(key.getCol()),
					EnumSet.copyOf(config.get(GridKey.forCol(key.getCol())).keySet()));
		}

		// When no settings exist for the cell, its row or its column, the tuple holds a null key,
		// so callers must check it before use.
		return Tuples.t((GridKey) null, EnumSet.noneOf(GridOption.class));
	}

	public boolean hasOptions(GridKey key) {
		return config.containsKey(key);
	}

	public boolean hasOption(GridKey key, GridOption opt) {
		if (config.containsKey(key)) {
			return config.get(key).containsKey(opt);
		}
		return false;
	}

	public void set(GridKey key, GridOption opt, Comparable<?> value) {
		set(key, opt, value, false);
	}

	public void set(GridKey key, GridOption opt, Comparable<?> value, boolean merge) {
		Map<GridOption, Comparable<?>> options;
		if (config.containsKey(key)) {
			options = config.get(key);
		} else {
			options = Maps.newEnumMap(GridOption.class);
			config.put(key, options);
		}
		// With merge, a COL_STYLE of "color:red" followed by "width:5px" becomes "color:red
		// width:5px". All other options, and any option not yet present, are simply overwritten.
		if (merge && options.containsKey(opt)) {
			if (opt == GridOption.COL_STYLE || opt == GridOption.ROW_STYLE) {
				String v = String.valueOf(options.get(opt));
				options.put(opt, String.format("%s %s", v, value));
			} else
				options.put(opt, value);
		} else
			options.put(opt, value);
	}

	@Override
	public String toString() {
		return "GridSettings [config=" + config + "]";
	}
}
