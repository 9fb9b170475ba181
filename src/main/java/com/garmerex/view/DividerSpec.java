/*
 * Decides where a CardFooter closes a card in a model list: after the last model and before each
 * ListHeader. Every other position gets null.
 */
package com.garmerex.view;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.list.List.ListHeader;
import com.garmerex.storm.ui.model.list.ListItem;

import java.util.List;

public class DividerSpec implements com.garmerex.storm.ui.lib.spec.DividerSpec {

    @Override
    public ListItem shouldAddDivider(int modelIndex, List<Model> models) {
        boolean shouldAdd = true;

        // For models [header, a, b, header], index 1 gives null, index 2 gives a footer, and index
        // 3, the last one, gives a footer.
        if(modelIndex < models.size()-1) {
            Model nextItem = models.get(modelIndex+1);
            if(!(nextItem instanceof ListHeader)) {
                shouldAdd = false;
            }
        }

        return shouldAdd ? new CardFooter() : null;
    }
}
