/*
 * Lists the bill and base form models that belong to one business application, each as a FormEntry
 * carrying the app id, form number and model type. A first query collects the entries in result
 * order and indexes them by form id. A second query reads zh_CN names for those ids and sets them
 * on the same objects, so the returned list carries the names.
 */
package kd.hdtc.hrdbs.business.application.external.entity.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.hdtc.hrdbs.business.application.external.entity.IFormDesignEntityService;
import kd.hdtc.hrdbs.business.application.external.model.FormEntry;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.SqlUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * 表单设计Service
 *
 */
public class FormDesignEntityServiceImpl implements IFormDesignEntityService {

    @Override
    public List<FormEntry> queryEntityNumberByBizAppId(String bizAppId) {
        List<FormEntry> formEntryList = Lists.newArrayListWithExpectedSize(10);
        // A null or empty app id returns the empty list created above, with no query.
        if (StringUtils.isEmpty(bizAppId)) {
            return formEntryList;
        }
        Map<String, FormEntry> formIdAndFormEntryMap = Maps.newHashMapWithExpectedSize(16);
        // Only rows whose model type is BillFormModel or BaseFormModel are read; the app's other
        // form designs are left out.
        String sql = "select fid,fnumber,fmodeltype from t_meta_formdesign where fmodeltype in ('BillFormModel','BaseFormModel') and fbizappid = ?";
        try (DataSet ds = HRDBUtil.queryDataSet("queryEntityNumberByBizAppId",new DBRoute("sys.meta"), sql,
            new String[] {bizAppId})) {
            while (ds.hasNext()) {
                Row row = ds.next();
                FormEntry formEntry = new FormEntry();
                formEntry.setBizAppId(bizAppId);
                formEntry.setEntityNumber(row.getString("fnumber"));
                formEntry.setModelType(row.getString("fmodeltype"));
                formEntryList.add(formEntry);
                formIdAndFormEntryMap.put(row.getString("fid"), formEntry);
            }
        }
        // The name query runs only when forms were found, so its IN list is never empty. Forms
        // without a zh_CN name row keep the name unset.
        if (CollectionUtils.isNotEmpty(formIdAndFormEntryMap)) {
            String querySql = "select fid,fname from t_meta_formdesign_l where flocaleid='zh_CN' AND fid in ( "
                + String.join(",", SqlUtils.getQuestionList(formIdAndFormEntryMap.size()))
                + ")";
            try (DataSet ds = HRDBUtil.queryDataSet("queryEntityNumberByBizAppId",
                new DBRoute("sys.meta"), querySql, formIdAndFormEntryMap.keySet().toArray(new String[0]))) {
                while (ds.hasNext()) {
                    Row row = ds.next();
                    String formId = row.getString("fid"); // 前面已经判断过了，一定不是NULL
                    FormEntry formEntry = formIdAndFormEntryMap.get(formId);
                    formEntry.setEntityName(row.getString("fname"));
                }
            }
        }

        return formEntryList;
    }

}
