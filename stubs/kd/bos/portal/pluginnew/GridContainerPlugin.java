// Stand-in for the low-code platform's portal: the plug-in base of a page of cards. The cards of a
// page are store rows (portal_card: cardid, page (form id), cardformnum, cardtype).
package kd.bos.portal.pluginnew;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class GridContainerPlugin extends AbstractFormPlugin {
    /** The page's cards: card id to its config text (cardformnum, cardType). */
    public Map<String, String> getAllCardConfigMap() {
        Map<String, String> cards = new LinkedHashMap<>();
        for (DynamicObject card : Store.load("portal_card",
                new QFilter[]{new QFilter("page", "=", getView().getFormShowParameter().getFormId())}, null, -1)) {
            JSONObject config = new JSONObject();
            config.put("cardformnum", card.getString("cardformnum"));
            config.put("cardType", card.getString("cardtype"));
            cards.put(card.getString("cardid"), config.toJSONString());
        }
        return cards;
    }

    /** Draws the cards again (the stand-in draws nothing). */
    public void refreshGridContainer() {
    }
}
