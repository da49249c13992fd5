# Compiles the app's resources and those of its AARs into target/resources.ap_ and the R classes,
# and unpacks each AAR's classes into target/classes.
set -eu
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
S=""
P=""
for f in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    S="$S -S $d/res"
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
exec aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $S -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
