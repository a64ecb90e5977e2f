package com.torneno.object;

import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectContext;
import com.torneno.object.selector.SelectId;
import com.torneno.services.spring.ServiceContext;
import com.torneno.type.AppianTypeLong;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's object service: selects groups from the directory of the service
 * context that its select context carries.
 */
public interface AppianObjectService {
    AppianObjectSelection select(Select... selectors);

    final class AppianObjectServiceImpl implements AppianObjectService {
        private final SelectContext selectContext;

        public AppianObjectServiceImpl(SelectContext selectContext) {
            this.selectContext = selectContext;
        }

        /** Groups that the directory lacks are left out of the selection. */
        @Override
        public AppianObjectSelection select(Select... selectors) {
            ServiceContext directory = selectContext.getScriptContext().getServiceContext();
            List<ServiceContext.DirectoryGroup> groups = new ArrayList<>();
            for (Select selector : selectors) {
                if (!(selector instanceof SelectId selectId) || selectId.type() != AppianTypeLong.GROUP) {
                    throw new IllegalArgumentException("Only group ids can be selected, given: " + selector);
                }
                ServiceContext.DirectoryGroup group = directory.getGroup(selectId.id());
                if (group != null) {
                    groups.add(group);
                }
            }
            return new AppianObjectSelection(groups);
        }
    }
}
