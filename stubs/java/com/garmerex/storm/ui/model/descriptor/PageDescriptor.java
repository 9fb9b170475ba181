// Stands in for the storm framework: where a page is (src) and its kind (type, a "class" name).
package com.garmerex.storm.ui.model.descriptor;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
public class PageDescriptor
{
	protected String src;
	protected String type;
}
