/*
 * Checks a metadata generation request and records failures in the shared result object instead of
 * throwing. validate first runs the general checks in ParamValidateUtils. It then gathers the
 * numbers of the top-level fields, the entry fields and the containers into one list, and reports
 * any number that occurs more than once across them. The repeat check runs whatever the first step
 * recorded, so messages from both steps can build up in the same MetadataGenResult.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.validator;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.ParamValidateUtils;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

import org.apache.commons.lang3.StringUtils;

public class ParamValidator {

    private static final Log LOG = LogFactory.getLog(ParamValidator.class);

    private MetadataGenParam metadataGenParam;

    private MetadataGenResult metadataGenResult;

    public ParamValidator(final MetadataGenParam metadataGenParam, final MetadataGenResult metadataGenResult) {
        this.metadataGenParam = metadataGenParam;
        this.metadataGenResult = metadataGenResult;
    }

    public void validate() {
        ParamValidateUtils.validateParam(this.metadataGenParam, this.metadataGenResult);
        this.validateFieldRepeat();
    }

    private void validateFieldRepeat() {
        final List<String> allNumberList = Lists.newArrayListWithCapacity(10);
        this.metadataGenParam.getFieldParamList().stream().map(NodeParam::getNumber)
                .forEach(number -> allNumberList.add(number));
        // The entry list, each entry's field list and the container list may be null and are then
        // skipped; the top-level field list is read directly.
        this.appendEntryField(allNumberList);
        this.appendContainer(allNumberList);
        // Grouping by identity puts every occurrence of a number into one group, so a group larger
        // than one marks a repeat. Example: fields a and b, entry field b and container c give
        // a=[a], b=[b,b] and c=[c], so only b is reported.
        final Map<String, List<String>> numberFieldListMap = allNumberList.stream()
                .collect(Collectors.groupingBy(Function.identity()));
        final Set<String> numberSet = numberFieldListMap.entrySet().stream()
                .filter(entry -> entry.getValue().size() > 1).map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        if (numberSet == null || numberSet.isEmpty()) {
            return;
        }
        // The set comes from Collectors.toSet, so the numbers in the message need not follow the
        // input order.
        final String numberStr = StringUtils.join(numberSet, ",");
        this.metadataGenResult.setSuccess(false);
        this.metadataGenResult.setErrorCode(1000);
        this.metadataGenResult.getMsgList().add("field or container has repeat, number is " + numberStr);
    }

    private void appendContainer(final List<String> allNumberList) {
        Optional.ofNullable(this.metadataGenParam.getContainerParamList()).ifPresent(
                containerParamList -> containerParamList.stream().map(containerParam -> containerParam.getNumber())
                        .forEach(number -> allNumberList.add(number)));
    }

    private void appendEntryField(final List<String> allNumberList) {
        if (this.metadataGenParam.getEntryParamList() == null) {
            return;
        }
        for (final EntryParam entryParam : this.metadataGenParam.getEntryParamList()) {
            Optional.ofNullable(entryParam.getFieldParamList()).ifPresent(fieldParamList -> fieldParamList.stream()
                    .map(NodeParam::getNumber)
                    .forEach(number -> allNumberList.add(number)));
        }
    }
}
