/*
 * Resolves group IDs to GroupAttributes (ID, UUID, name) for audit records.
 * getGroupAttributesFromIdsAsAdmin builds one ID selector per group, runs the object-service
 * select inside runAsAdmin with a script context made from the current service context, and turns
 * each returned Dictionary into a map entry. Gaps are then filled with "[unknown]" placeholders,
 * and any exception yields placeholders for every requested ID.
 */
package com.torneno.group.audit.eventobservers;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.group.audit.GroupAttributes;
import com.torneno.group.audit.GroupAttributesRetriever;
import com.torneno.group.audit.GroupAuditCommon;
import com.torneno.object.AppianObjectSelection;
import com.torneno.object.AppianObjectService;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectContext;
import com.torneno.object.selector.SelectId;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.AppianTypeLong;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupAttributesRetrieverImpl implements GroupAttributesRetriever {
    private static final Logger LOG = LoggerFactory.getLogger(GroupAttributesRetrieverImpl.class);
    /**
     * Read on every query, so each select gets a context from the provider at call time rather
     * than one captured at construction.
     */
    private final ServiceContextProvider serviceContextProvider;

    public GroupAttributesRetrieverImpl(ServiceContextProvider serviceContextProvider) {
        this.serviceContextProvider = Objects.requireNonNull(serviceContextProvider);
    }

    @Override
    public Map<Long, GroupAttributes> getGroupAttributesFromIdsAsAdmin(Set<Long> groupIds) {
        if (groupIds == null || groupIds.isEmpty()) {
            return Collections.emptyMap();
        }
        try {
            Dictionary[] results = SpringSecurityContextHelper.runAsAdmin(() -> (Dictionary[]) select(selectGroups(groupIds))
                    .getAll(ObjectPropertyName.ID, ObjectPropertyName.UUID, ObjectPropertyName.NAME)
                    .getResultPage().getResults());
            // The returned ID is read as an Integer and widened to long to match the Long keys;
            // another type would throw ClassCastException, and duplicate IDs make Collectors.toMap
            // throw IllegalStateException, both ending in the catch block.
            Map<Long, GroupAttributes> groupAttributesFromIds = Arrays.stream(results)
                    .collect(Collectors.toMap(
                            d -> ((Integer) d.getAtKey(ObjectPropertyName.ID.getParameterName())).longValue(),
                            d -> new GroupAttributes(((Integer) d.getAtKey(ObjectPropertyName.ID.getParameterName())).longValue(),
                                    (String) d.getAtKey(ObjectPropertyName.UUID.getParameterName()),
                                    (String) d.getAtKey(ObjectPropertyName.NAME.getParameterName()))));
            // This call is inside the try, so a failure while patching also produces the
            // all-placeholder result.
            fillMissingGroupAttributesAndLog(groupIds, groupAttributesFromIds);
            return groupAttributesFromIds;
        } catch (Exception e) {
            LOG.warn("Encountered error getting group attributes from group IDs. Returning [unknown] for group details.", e);
            return groupIds.stream()
                    .collect(Collectors.toMap(Function.identity(), id -> new GroupAttributes(id, "[unknown]", "[unknown]")));
        }
    }

    /**
     * Walks the requested IDs, skipping null and GroupAuditCommon.NULL_PARENT_ID so those get no
     * entry. A missing ID gets both fields as "[unknown]"; for a present one, a blank name and a
     * blank UUID are each replaced separately, keeping whichever field is set.
     */
    private void fillMissingGroupAttributesAndLog(Set<Long> groupIds,
                                                  Map<Long, GroupAttributes> groupAttributesFromIds) {
        for (Long groupId : groupIds) {
            if (!GroupAuditCommon.NULL_PARENT_ID.equals(groupId) && groupId != null) {
                if (!groupAttributesFromIds.containsKey(groupId)) {
                    LOG.warn("Unable to find name and UUID for group ID: {}", groupId);
                    groupAttributesFromIds.put(groupId, new GroupAttributes(groupId, "[unknown]", "[unknown]"));
                } else {
                    GroupAttributes groupAttributesWithNullAttributes = groupAttributesFromIds.get(groupId);
                    if (Strings.isNullOrEmpty(groupAttributesWithNullAttributes.groupName())) {
                        LOG.warn("Unable to find group name for group ID: {}", groupId);
                        groupAttributesFromIds.put(groupId, new GroupAttributes(groupId, groupAttributesWithNullAttributes.groupUuid(), "[unknown]"));
                    }
                    // The replacement below re-reads the map rather than the saved record so a
                    // name fixed just above survives: for ID 5 with name "" and UUID null, the
                    // first step stores (5, null, "[unknown]") and this step stores (5,
                    // "[unknown]", "[unknown]").
                    if (Strings.isNullOrEmpty(groupAttributesWithNullAttributes.groupUuid())) {
                        LOG.warn("Unable to find group UUID for group ID: {}", groupId);
                        groupAttributesFromIds.put(groupId, new GroupAttributes(groupId, "[unknown]", groupAttributesFromIds.get(groupId).groupName()));
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh AppianObjectServiceImpl per call, bound to a newly built SelectContext.
     */
    private AppianObjectSelection select(Select... selector) {
        AppianObjectService appianObjectService = new AppianObjectService.AppianObjectServiceImpl(getContext());
        return appianObjectService.select(selector);
    }

    /**
     * One GROUP-typed ID reference per requested ID, all passed together to a single select.
     */
    private Select[] selectGroups(Set<Long> ids) {
        return ids.stream()
                .map(i -> SelectId.buildIdReference(AppianTypeLong.GROUP, i))
                .toArray(Select[]::new);
    }

    /**
     * Builds the script context from serviceContextProvider.get() on each call and wraps it for
     * the selector API.
     */
    private SelectContext getContext() {
        AppianScriptContext scriptContext = AppianScriptContextBuilder.init()
                .serviceContext(serviceContextProvider.get())
                .build();
        return new SelectContext(scriptContext);
    }
}
