/*
 * Holds a base URL string and a list of KV entries, each set and read through plain accessors;
 * toString prints both, quoting the URL and printing the list through its own toString.
 */
package service.all.pojo;

import java.util.List;

public class UploadDto {

    private String baseUrl;

    private List<KV> list;

    public UploadDto() {
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<KV> getList() {
        return list;
    }

    public void setList(List<KV> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "UploadDto{" +
                "baseUrl='" + baseUrl + '\'' +
                ", list=" + list +
                '}';
    }
}
