package com.torneno.object;

import com.torneno.core.data.Dictionary;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.services.spring.ServiceContext.DirectoryGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's object selection: the selected groups, read out as result rows.
 */
public final class AppianObjectSelection {
    private final List<DirectoryGroup> groups;

    AppianObjectSelection(List<DirectoryGroup> groups) {
        this.groups = groups;
    }

    /** One row for each selected group, holding the properties asked for; the ID is an Integer. */
    public Result getAll(ObjectPropertyName... properties) {
        Dictionary[] rows = groups.stream().map(group -> {
            Map<String, Object> row = new HashMap<>();
            for (ObjectPropertyName property : properties) {
                row.put(property.getParameterName(), switch (property) {
                    case ID -> Math.toIntExact(group.id());
                    case UUID -> group.uuid();
                    case NAME -> group.name();
                });
            }
            return new Dictionary(row);
        }).toArray(Dictionary[]::new);
        return new Result(rows);
    }

    public static final class Result {
        private final ResultPage resultPage;

        Result(Dictionary[] rows) {
            this.resultPage = new ResultPage(rows);
        }

        public ResultPage getResultPage() {
            return resultPage;
        }
    }

    public static final class ResultPage {
        private final Object results;

        ResultPage(Object results) {
            this.results = results;
        }

        public Object getResults() {
            return results;
        }
    }
}
