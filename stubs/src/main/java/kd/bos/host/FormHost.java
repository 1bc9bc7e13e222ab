// Stand-in for the form platform (kd.bos): the host's part. It loads the data file, opens a
// form (plug-in and controls from forms/<formId>.json), fires the plug-in's events in the
// platform's order, then takes one user action a line from standard input and prints what
// each changed on the page and in the store.
// Usage: FormHost <data.json> <formId> [key=value ...]
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DataStore;

public class FormHost {

    private final AbstractFormPlugin plugin;

    private final HostView view;

    public FormHost(String formId, Map<String, Object> customParams) throws Exception {
        JSONObject form;
        try (InputStream in = FormHost.class.getResourceAsStream("/forms/" + formId + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no form " + formId);
            }
            form = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getCustomParams().putAll(customParams);
        view = new HostView(parameter, form.getObject("controls", Map.class));
        view.setModel(new HostModel(view, formId, form));
        plugin = (AbstractFormPlugin) Class.forName(form.getString("plugin")).getDeclaredConstructor().newInstance();
        plugin.setView(view);
        view.setPlugin(plugin);
        plugin.registerListener(new EventObject(view));
        plugin.afterCreateNewData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        selectTabs();
    }

    public HostView getView() {
        return view;
    }

    /**
     * One user action: "click <key>", "op <operation key>", "tab <tab key> <page key>",
     * "set <field> <value> [row]", "row <entry> <i,j,...|none>" (select rows), "link <entry>
     * <field> <row>" (a hyperlink), "answer Yes|No" (the open message box), "close <action id>
     * [json object or value]" (a child form closes, returning it). A business error an event
     * raises is shown to the user.
     */
    public void perform(String line) {
        try {
            dispatch(line);
        } catch (KDBizException e) {
            view.showErrorNotification(e.getMessage());
        }
        selectTabs();
    }

    private void dispatch(String line) {
        String[] words = line.trim().split("\\s+", 4);
        switch (words[0]) {
            case "click":
                Control control = view.getControl(words[1]);
                for (ClickListener listener : control.getClickListeners()) {
                    listener.beforeClick(new BeforeClickEvent(control));
                    listener.click(new EventObject(control));
                }
                break;
            case "op":
                view.invokeOperation(words[1]);
                break;
            case "tab":
                view.activateTab(words[1], words[2]);
                break;
            case "set":
                // the client sends a number typed as one
                Object value = words[2].matches("-?\\d+(\\.\\d+)?") ? new java.math.BigDecimal(words[2]) : words[2];
                if (words.length > 3) {
                    view.getModel().setValue(words[1], value, Integer.parseInt(words[3]));
                } else {
                    view.getModel().setValue(words[1], value);
                }
                break;
            case "row":
                EntryGrid grid = view.getControl(words[1]);
                int[] rows = "none".equals(words[2]) ? new int[0]
                    : Arrays.stream(words[2].split(",")).mapToInt(Integer::parseInt).toArray();
                grid.selectRows(rows, rows.length == 0 ? 0 : rows[0]);
                grid.getRowClickListeners().forEach(listener -> listener.entryRowClick(new RowClickEvent(grid)));
                break;
            case "link":
                EntryGrid linked = view.getControl(words[1]);
                ((HostModel) view.getModel()).setEntryCurrentRowIndex(words[1], Integer.parseInt(words[3]));
                linked.getHyperLinkClickListeners().forEach(listener -> listener.hyperLinkClick(new HyperLinkClickEvent(linked, words[2])));
                break;
            case "answer":
                view.answerConfirm(MessageBoxResult.valueOf(words[1]));
                break;
            case "close":
                String data = words.length > 2 ? line.trim().split("\\s+", 3)[2] : null;
                view.closeForm(words[1], data == null || !data.startsWith("{") ? data : new HashMap<>(JSON.parseObject(data)));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + line);
        }
    }

    private void selectTabs() {
        for (String[] selected : view.takeTabsToSelect()) {
            Tab tab = view.getControl(selected[0]);
            for (TabSelectListener listener : tab.getTabSelectListeners()) {
                listener.tabSelected(new TabSelectEvent(tab, selected[1]));
            }
        }
    }

    private void print() {
        view.takeLog().forEach(System.out::println);
        DataStore.takeChanges().forEach(change -> System.out.println("store: " + change));
        System.out.println("--");
    }

    public static void main(String[] args) throws Exception {
        DataStore.load(Path.of(args[0]));
        Map<String, Object> params = new java.util.LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        FormHost host = new FormHost(args[1], params);
        host.print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                try {
                    host.perform(line);
                } catch (RuntimeException e) {
                    System.out.println("failed: " + e);
                }
                host.print();
            }
        }
    }
}
