/*
 * Describes one stored file as a mutable record of a blob key, a URL, a name and a size; the empty
 * constructor leaves every field null until its setter is called.
 */
package com.torderia.person2vehicle.data.model.vehicle;

public class VehicleFile
{

  private  String _BlobKey;
  private  String _Url;
  private  String _Name;
  private  Long   _Size;

  public VehicleFile()
  {

  }
  public String GetBlobKey() {
    return _BlobKey;
  }
  public void SetBlobKey(String _BlobKey) {
    this._BlobKey = _BlobKey;
  }

  public String GetUrl() {
    return _Url;
  }
  public void SetUrl(String _Url) {
    this._Url = _Url;
  }

  public String GetName() {
    return _Name;
  }
  public void SetName(String _Name) {
    this._Name = _Name;
  }

  public Long GetSize() {
    return _Size;
  }
  public void SetSize(Long _Size) {
    this._Size = _Size;
  }

}
