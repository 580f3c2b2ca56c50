/*
 * Exposes requests as GraphQL entry points: a paged filtered list, a lookup by id, and create and
 * resubmit mutations, each handing its input to a new RequestAPI instance so no state is shared
 * between calls. The paged query names RequestFilterJoinConfig, which maps filter names to joins
 * onto related tables. This lets a request list be filtered by its plan, process definition,
 * inputs of a given kind, or the environment behind a data source.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.api.RequestAPI;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.jdbc.generated.entities.CssPlanTableDef;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentTableDef;
import jaltenix.css.model.jdbc.generated.entities.ProcessDefinitionTableDef;
import jaltenix.css.model.jdbc.generated.entities.RequestDataSourceTableDef;
import jaltenix.css.model.jdbc.generated.entities.RequestInputTableDef;
import jaltenix.css.model.jdbc.generated.entities.RequestTableDef;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.ResubmitRequestInput;

import java.util.List;
import java.util.Map;

public class RequestGraph {

    @GQLPagedQuery(
        name = "requests",
        jdbcDef = RequestTableDef.class,
        joinConfig = RequestFilterJoinConfig.class)
    public static PaginatedResponse<RequestDataObject> getRequests(
            final FlexDBQueryCriteria pQuery,
            final FlexDBOrderByCriteria pOrderBy,
            final FlexPageInput pPageData) {
        // The query, order and page inputs pass through unchanged, so filtering, sorting and page
        // bounds all happen inside RequestAPI.
        return new RequestAPI().getDataObjectsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
    }

    @GQLQuery(name = "requestById")
    public static RequestDataObject getRequestById(final Long pRequestId) {
        // What an unknown or null id yields is decided by RequestAPI.getById, not here.
        return new RequestAPI().getById(pRequestId);
    }

    @GQLMutation(name = "createRequest")
    public static RequestDataObject create(final AdhocRequestPojo input) {
        // Creation is left entirely to RequestAPI.createRequest; this method only binds it to the
        // createRequest mutation.
        return new RequestAPI().createRequest(input);
    }

    @GQLMutation(
            name = "resubmitRequest",
            description = "Resubmit an existing request. The new request will use the same options and input as the original request.")
    public static RequestDataObject resubmit(final ResubmitRequestInput input) {
        // Copying the original request's options and input, as the description says, happens
        // inside RequestAPI.resubmitRequest.
        return new RequestAPI().resubmitRequest(input);
    }

    /**
     * Maps each filter name to a join entry that pairs two column names with a table. A nested
     * config can extend a join one level further.
     */
    public static class RequestFilterJoinConfig extends FilterJoinConfig {

        /**
         * Joins the request input table on REQUEST_ID and narrows it with a static filter on the
         * input code. This lets several filter names share one table, each seeing only its own
         * kinds of input. For the codes RUN_STEPS and MIGRATION_STEPS the added condition reads
         * (CODE = 'RUN_STEPS' OR CODE = 'MIGRATION_STEPS'). Every caller in this class passes at
         * least one code.
         */
        private FilterJoinConfigEntry getRequestInputConfig(
                final List<RequestInputEnum> pInputTypes) {
            return new FilterJoinConfigEntry(
                            "REQUEST_ID",
                            "REQUEST_ID",
                            RequestInputTableDef.singleton())
                    .withStaticFilter(
                            crit -> {
                                // restrict the joined inputs to any of the given input codes
                                crit.andStartParentheses();
                                // The parentheses wrap these ORs so they stay grouped as one term
                                // and do not mix with the other conditions in the criteria.
                                for (final RequestInputEnum inputType : pInputTypes) {
                                    // The enum constant's name() is the stored code value, so
                                    // renaming a constant changes which rows match.
                                    crit.orEqual(RequestInputDBRow.CODE_INDEX, inputType.name());
                                }
                                crit.endParentheses();
                            });
        }

        @Override
        public Map<String, FilterJoinConfigEntry> getJoinConfig() {
            // Map.of builds an immutable map and throws at call time if a key repeats, so every
            // filter name here must be distinct.
            return Map.of(
                    "processDefinition",
                    new FilterJoinConfigEntry(
                            "PROCESS_DEFINITION_ID",
                            "PROCESS_DEFINITION_ID",
                            ProcessDefinitionTableDef.singleton()),
                    "plan",
                    new FilterJoinConfigEntry(
                            "PLAN_ID",
                            "PLAN_ID",
                            CssPlanTableDef.singleton()),
                    "requestSteps",
                    getRequestInputConfig(
                            List.of(RequestInputEnum.RUN_STEPS, RequestInputEnum.MIGRATION_STEPS)),
                    "requestEntities",
                    getRequestInputConfig(List.of(RequestInputEnum.RUN_ENTITIES)),
                    "requestOptions",
                    getRequestInputConfig(List.of(RequestInputEnum.RUN_OPTIONS)),
                    "requestSources",
                    new FilterJoinConfigEntry(
                            "REQUEST_ID",
                            "REQUEST_ID",
                            RequestDataSourceTableDef.singleton())
                            .withChildConfig(
                                    new FilterJoinConfig() {
                                        // The child config applies only beneath requestSources, so
                                        // a request can be filtered by the environment of its data
                                        // sources.
                                        @Override
                                        public Map<String, FilterJoinConfigEntry> getJoinConfig() {
                                            // The data source row's SOURCE_ID is paired with the
                                            // environment table's ENVIRONMENT_ID, the one entry
                                            // here whose two column names differ.
                                            return Map.of(
                                                    "environment",
                                                    new FilterJoinConfigEntry(
                                                            "SOURCE_ID",
                                                            "ENVIRONMENT_ID",
                                                            EnvironmentTableDef.singleton()));
                                        }
                                    }));
        }
    }
}
