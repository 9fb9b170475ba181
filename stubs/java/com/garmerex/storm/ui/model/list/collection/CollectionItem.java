// Stands in for the storm framework: a cell of a collection list.
package com.garmerex.storm.ui.model.list.collection;

import com.garmerex.storm.ui.model.Model;

public class CollectionItem extends Model
{
}
